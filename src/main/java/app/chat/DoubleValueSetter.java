/*
 * Two-argument callback that, given a Composer, passes the captured double to
 * AccountScreensKt.showFormattedValue and returns Unit.
 */
package app.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.runtime2.AccountScreensKt;

public final class DoubleValueSetter implements Function2 {
    public final int flags;
    public final double value;

    /**
     * The constructor's index is kept as flags. It reaches the call only after being ORed with 1
     * and passed through RecomposeScopeImplKt.updateChangedFlags.
     */
    public DoubleValueSetter(double value, int index) {
        this.value = value;
        this.flags = index;
    }

    @Override
    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) intObj).intValue();
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        AccountScreensKt.showFormattedValue(this.value, composer, changed);
        return Unit.INSTANCE;
    }
}
