/*
 * Two-argument callback that, given a Composer, passes the captured start and end longs to
 * AccountScreensKt.DownloadProgress and returns Unit.
 */
package app.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.runtime2.AccountScreensKt;

public final class LongRangeSetter implements Function2 {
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
        // flags with its low bit set (for example 2 becomes 3) goes through RecomposeScopeImplKt.updateChangedFlags and becomes
        // the final argument.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        AccountScreensKt.DownloadProgress(this.start, this.end, composer, changed);
        return Unit.INSTANCE;
    }
}
