/*
 * A QuestionItem value holding one step number and compared by that number alone, so two instances
 * with step 2 are equal and share the hash from Integer.hashCode. toString starts with
 * "Installing(step=" and passes the step and a closing parenthesis to HashUtils.appendField.
 */
package app.runtime2;

import app.util.HashUtils;

public final class InstallingStep implements QuestionItem {

    public final int step;

    public InstallingStep(int i) {
        this.step = i;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstallingStep)) {
            return false;
        }
        InstallingStep installingStep = (InstallingStep) other;
        return this.step == installingStep.step;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.step);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Installing(step=");
        return HashUtils.appendField(sb, this.step, ")");
    }
}
