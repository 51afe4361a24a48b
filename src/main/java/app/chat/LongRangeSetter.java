/*
 * Two-argument callback that, given a Composer, passes the captured start and end longs to
 * AccountScreensKt.DownloadProgress and returns Unit.
 */
package app.chat;

import app.runtime2.AccountScreensKt;
import S.Composer;
import A3.Unit;

public final class LongRangeSetter implements O3.Function2 {
    public final long start;
    public final long end;
    public final int flags;

    public LongRangeSetter(long start, long end, int flags) {
        this.start = start;
        this.end = end;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) intObj).intValue();
        // flags with its low bit set (for example 2 becomes 3) goes through S.d_2.g0 and becomes
        // the final argument.
        int changed = S.d_2.g0(this.flags | 1);
        AccountScreensKt.DownloadProgress(this.start, this.end, composer, changed);
        return Unit.INSTANCE;
    }
}
