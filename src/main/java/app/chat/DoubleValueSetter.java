/*
 * Two-argument callback that, given a Composer, passes the captured double to
 * AccountScreensKt.showFormattedValue and returns Unit.
 */
package app.chat;

import app.runtime2.AccountScreensKt;
import S.Composer;
import A3.Unit;

public final class DoubleValueSetter implements O3.Function2 {
    public final int flags;
    public final double value;

    /**
     * The constructor's index is kept as flags. It reaches the call only after being ORed with 1
     * and passed through S.d_2.g0.
     */
    public DoubleValueSetter(double value, int index) {
        this.value = value;
        this.flags = index;
    }

    @Override
    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) intObj).intValue();
        int changed = S.d_2.g0(this.flags | 1);
        AccountScreensKt.showFormattedValue(this.value, composer, changed);
        return Unit.INSTANCE;
    }
}
