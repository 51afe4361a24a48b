/*
 * Renders one of six screens that take only a modifier, choosing the screen by kind each time
 * invoke runs. The composer cast and the Integer check on changedArg happen once before the
 * switch, so a bad argument throws before any screen is chosen.
 */
package app.actions;

import app.chat.ChatToolbarKt;

import app.runtime2.AccountScreensKt;

import app.commands.CommandViewsKt;
import app.screens.PromptScreens;

public final class ScreenWrapper implements O3.e_2 {
    public final int kind;
    /**
     * The one captured value every branch passes on, as the screen's e0.q_2 argument.
     */
    public final e0.q_2 modifier;

    /**
     * Each branch ORs in the low bit before S.d_2.g0, so a stored 2 goes in as 3.
     */
    public final int changed;

    public ScreenWrapper(e0.q_2 modifier, int changed, int kind) {
        this.kind = kind;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int flags;
        A3.A_2 unit = A3.A_2.a;
        S.r_2 composer = (S.r_2) composerArg;
        ((Integer) changedArg).getClass();
        switch (this.kind) {
            case 0:
                flags = S.d_2.g0(this.changed | 1);
                ActionListKt.ActionListHeader(this.modifier, composer, flags);
                return unit;
            case 1:
                flags = S.d_2.g0(this.changed | 1);
                CommandViewsKt.CommandPanel(this.modifier, composer, flags);
                return unit;
            case 2:
                flags = S.d_2.g0(this.changed | 1);
                AccountScreensKt.RuntimeSection(this.modifier, composer, flags);
                return unit;
            case 3:
                flags = S.d_2.g0(this.changed | 1);
                AccountScreensKt.AccountSection(this.modifier, composer, flags);
                return unit;
            case 4:
                flags = S.d_2.g0(this.changed | 1);
                ChatToolbarKt.ChatToolbar(this.modifier, composer, flags);
                return unit;
            // Kind 5 and any unlisted kind, negatives included, draw PromptPlaceholder.
            default:
                flags = S.d_2.g0(this.changed | 1);
                PromptScreens.PromptPlaceholder(this.modifier, composer, flags);
                return unit;
        }
    }
}
