/*
 * Two-argument callback that, given a Composer, renders AccountScreensKt.showCountLabel with the
 * mode, action and flag captured at construction, then returns Unit.
 */
package app.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.runtime2.AccountScreensKt;

public final class ScreenSetter implements Function2 {
    public final int mode;
    public final Function0 action;
    public final int flags;
    public final boolean flag;

    public ScreenSetter(int mode, int count, Function0 action, boolean flag) {
        this.mode = mode;
        this.flag = flag;
        this.action = action;
        this.flags = count;
    }

    @Override
    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) intObj).intValue();
        // The count kept in flags has its lowest bit forced on (for example 4 becomes 5) and goes
        // through RecomposeScopeImplKt.updateChangedFlags. That result is the second argument of showCountLabel.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        AccountScreensKt.showCountLabel(this.mode, changed, this.action, composer, this.flag);
        return Unit.INSTANCE;
    }
}
