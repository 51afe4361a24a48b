/*
 * Renders one of six screens that take only a modifier, choosing the screen by kind each time
 * invoke runs. The composer cast and the Integer check on changedArg happen once before the
 * switch, so a bad argument throws before any screen is chosen.
 */
package app.actions;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.chat.ChatToolbarKt;

import app.runtime2.AccountScreensKt;

import app.commands.CommandViewsKt;
import app.screens.PromptScreens;

public final class ScreenWrapper implements Function2 {
    public final int kind;
    /**
     * The one captured value every branch passes on, as the screen's Modifier argument.
     */
    public final Modifier modifier;

    /**
     * Each branch ORs in the low bit before RecomposeScopeImplKt.updateChangedFlags, so a stored 2 goes in as 3.
     */
    public final int changed;

    public ScreenWrapper(Modifier modifier, int changed, int kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int flags;
        Unit unit = Unit.INSTANCE;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        switch (this.kind) {
            case 0:
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ActionListKt.ActionListHeader(this.modifier, composer, flags);
                return unit;
            case 1:
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                CommandViewsKt.CommandPanel(this.modifier, composer, flags);
                return unit;
            case 2:
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AccountScreensKt.RuntimeSection(this.modifier, composer, flags);
                return unit;
            case 3:
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AccountScreensKt.AccountSection(this.modifier, composer, flags);
                return unit;
            case 4:
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ChatToolbarKt.ChatToolbar(this.modifier, composer, flags);
                return unit;
            // Kind 5 and any unlisted kind, negatives included, draw PromptPlaceholder.
            default:
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PromptScreens.PromptPlaceholder(this.modifier, composer, flags);
                return unit;
        }
    }
}
