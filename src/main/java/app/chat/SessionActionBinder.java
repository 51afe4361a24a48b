/*
 * Two-argument callback that, given a Composer, calls B3.p_2.s and returns Unit. The call receives
 * a UrlTarget, an enabled flag, five actions, a session value and an Modifier config, all captured
 * at construction.
 */
package app.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import app.preview.UrlTarget;

public final class SessionActionBinder implements Function2 {
    public final UrlTarget account;
    public final boolean enabled;
    public final Function0 onFirst;
    public final Function0 onSecond;
    public final Function0 onThird;
    public final Function0 onFourth;
    public final Function0 onFifth;
    public final Function3 session;
    public final Modifier config;
    public final int flags;

    /**
     * session arrives as ComposableLambdaImpl, is stored as a Function3, and is cast back to ComposableLambdaImpl in invoke,
     * so the value passed must be of both types.
     */
    public SessionActionBinder(UrlTarget account, boolean enabled,
            Function0 onFirst, Function0 onSecond, Function0 onThird,
            Function0 onFourth, Function0 onFifth,
            ComposableLambdaImpl session, Modifier config, int flags) {
        this.account = account;
        this.enabled = enabled;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.onFourth = onFourth;
        this.onFifth = onFifth;
        this.session = session;
        this.config = config;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object slot) {
        Composer composerObj = (Composer) composer;
        ((Integer) slot).intValue();
        // flags is ORed with 1 before RecomposeScopeImplKt.updateChangedFlags (for example 0 becomes 1), and that result is the
        // last argument of the call.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        B3.p_2.s(this.account, this.enabled, this.onFirst, this.onSecond,
                this.onThird, this.onFourth, this.onFifth, (ComposableLambdaImpl) this.session, this.config, composerObj, changed);
        return Unit.INSTANCE;
    }
}
