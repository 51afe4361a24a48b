/*
 * Two-argument callback that, given a Composer, renders AccountScreensKt.showCountLabel with the
 * mode, action and flag captured at construction, then returns Unit.
 */
package app.chat;

import app.runtime2.AccountScreensKt;
import O3.Function0;
import S.Composer;
import A3.Unit;

public final class ScreenSetter implements O3.Function2 {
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
        // through S.d_2.g0. That result is the second argument of showCountLabel.
        int changed = S.d_2.g0(this.flags | 1);
        AccountScreensKt.showCountLabel(this.mode, changed, this.action, composer, this.flag);
        return Unit.INSTANCE;
    }
}
