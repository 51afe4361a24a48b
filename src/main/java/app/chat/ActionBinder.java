/*
 * Two-argument callback that, given a Composer, renders one of two screens from values captured at
 * construction. Kinds 0 and 1 come from the first constructor and call AccountScreensKt.IconLabel
 * with a String title, a CachedCatalog and four actions. The second constructor fixes kind 2 and
 * calls B3.p_2.f with a UrlTarget and an ComposableLambdaImpl value. title and source are typed Object so one
 * class can hold either set, and the casts in invoke depend on kind matching the constructor used.
 */
package app.chat;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.runtime2.AccountScreensKt;
import app.preview.UrlTarget;

public final class ActionBinder implements Function2 {
    public final int kind;
    public final Object title;
    public final boolean flag;
    public final Function0 onFirst;
    public final Function0 onSecond;
    public final Function0 onThird;
    public final Function0 onFourth;
    public final Object source;
    public final int flags;

    /**
     * This constructor is for kinds 0 and 1. Passing kind 2 here would send invoke to the default
     * branch, which casts the String title to UrlTarget.
     */
    public ActionBinder(String title, CachedCatalog catalog, boolean flag,
            Function0 first, Function0 second, Function0 third, Function0 fourth,
            int bitmask, int kind) {
        this.kind = kind;
        this.title = title;
        this.source = catalog;
        this.flag = flag;
        this.onFirst = first;
        this.onSecond = second;
        this.onThird = third;
        this.onFourth = fourth;
        this.flags = bitmask;
    }

    public ActionBinder(int bitmask, Function0 first, Function0 second, Function0 third, Function0 fourth, ComposableLambdaImpl content, UrlTarget target, boolean flag) {
        this.kind = 2;
        this.title = target;
        this.flag = flag;
        this.onFirst = first;
        this.onSecond = second;
        this.onThird = third;
        this.onFourth = fourth;
        this.source = content;
        this.flags = bitmask;
    }

    @Override
    public final Object invoke(Object composer, Object rawI) {
        int i;
        Composer composer2 = (Composer) composer;
        switch (this.kind) {
            case 0: {
                ((Integer) rawI).intValue();
                // In every branch, flags with its low bit set (for example 6 becomes 7) goes
                // through RecomposeScopeImplKt.updateChangedFlags, and the result is passed on as the last argument.
                int chrome = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                AccountScreensKt.IconLabel((String) this.title, (CachedCatalog) this.source, this.flag, this.onFirst, this.onSecond, this.onThird, this.onFourth, composer2, chrome);
                return Unit.INSTANCE;
            }
            case 1: {
                ((Integer) rawI).intValue();
                int chrome = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                AccountScreensKt.IconLabel((String) this.title, (CachedCatalog) this.source, this.flag, this.onFirst, this.onSecond, this.onThird, this.onFourth, composer2, chrome);
                return Unit.INSTANCE;
            }
            default: {
                ((Integer) rawI).intValue();
                i = this.flags;
                int chrome = RecomposeScopeImplKt.updateChangedFlags(i | 1);
                B3.p_2.f((UrlTarget) this.title, this.flag, this.onFirst, this.onSecond, this.onThird, this.onFourth, (ComposableLambdaImpl) this.source, composer2, chrome);
                return Unit.INSTANCE;
            }
        }
    }
}
