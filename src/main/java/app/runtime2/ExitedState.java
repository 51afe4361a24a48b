/*
 * A ProcessState value carrying a process exit code, equal to another ExitedState exactly when the
 * codes match. So ExitedState(0) equals ExitedState(0) but not ExitedState(1). Its hash comes from
 * Integer.hashCode, and toString starts with "Exited(exitCode=".
 */
package app.runtime2;

import app.util.HashUtils;

public final class ExitedState implements ProcessState {

    public final int exitCode;

    public ExitedState(int i) {
        this.exitCode = i;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExitedState)) {
            return false;
        }
        ExitedState exitedState = (ExitedState) other;
        return this.exitCode == exitedState.exitCode;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.exitCode);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Exited(exitCode=");
        return HashUtils.appendField(sb, this.exitCode, ")");
    }
}
