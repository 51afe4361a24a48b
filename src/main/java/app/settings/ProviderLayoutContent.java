/*
 * Draws a provider settings screen, a content layout plus a titled header, from a
 * ClaudeCodeUiState and thirteen callbacks captured at construction. When drawing goes ahead, the
 * state, title and the seven handler objects feed a ProviderBodyLambda shown inside
 * AgentScreens.ContentLayout. Then the state, subtitle, action label, enabled flag and onChange
 * feed a ChangeScreenContent drawn by DensityHelper.screenTitle under a string resource. The same
 * config therefore reaches both halves of the screen.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;
import app.actions.ChangeScreenContent;
import app.bridge.DispatchFunctionReference;
import app.chat.DensityHelper;
import app.chat2.ModeChangeHandler;
import app.chat2.ToggleActionReference;
import app.inbox.AgentScreens;
import app.runtime2.ClaudeCodeUiState;
import app.runtime2.ProviderRuntime;
import app.ui.ComposableLambdas;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import scheduling.ProviderBodyLambda;

public final class ProviderLayoutContent implements Function2 {
    /**
     * layout, footer, items, header, theme, leadingSlot and trailingSlot are declared as plain
     * function types but receive the concrete classes from the constructor. invoke casts them
     * back, so these fields must keep receiving exactly those classes.
     */
    public final ClaudeCodeUiState config;
    public final Function0 title;
    public final Function0 footer;
    public final Function0 layout;
    public final Function1 onClick;
    public final Function0 subtitle;
    public final Function0 trailingSlot;
    public final Function1 onChange;
    public final Function1 items;
    public final Function0 leadingSlot;
    public final boolean enabled;
    public final Function1 theme;
    public final Function0 header;
    public final Function0 actionLabel;

    /**
     * The first ten parameters go to ProviderBodyLambda in this same order. config and the last
     * four go to ChangeScreenContent.
     */
    public ProviderLayoutContent(final ClaudeCodeUiState config, final Function0 title, final ToggleActionReference layout, final ProviderRuntime footer, final ModeChangeHandler items, final ProviderRuntime header, final DispatchFunctionReference theme, final ProviderRuntime leadingSlot, final ProviderRuntime trailingSlot, final Function1 onClick, final Function0 subtitle, final Function0 actionLabel, final boolean enabled, final Function1 onChange) {
        this.config = config;
        this.title = title;
        this.layout = layout;
        this.footer = footer;
        this.items = items;
        this.header = header;
        this.theme = theme;
        this.leadingSlot = leadingSlot;
        this.trailingSlot = trailingSlot;
        this.onClick = onClick;
        this.subtitle = subtitle;
        this.actionLabel = actionLabel;
        this.enabled = enabled;
        this.onChange = onChange;
    }

    @Override
    public final Object invoke(final Object composer, final Object o2) {
        final Composer composer2 = (Composer) composer;
        final int intValue = ((Number) o2).intValue();
        // Only bits 0 and 1 of the flag decide this. With a result of 2 (flag 2 or 6) and
        // composer2.getSkipping() true, composer2.skipToGroupEnd() is called and nothing is drawn. A flag of 0 or 3
        // always draws.
        if ((intValue & 0x3) == 0x2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        }
        else {
            final ToggleActionReference layout = (ToggleActionReference) this.layout;
            final ProviderRuntime footer = (ProviderRuntime) this.footer;
            final ModeChangeHandler items = (ModeChangeHandler) this.items;
            final ProviderRuntime header = (ProviderRuntime) this.header;
            final DispatchFunctionReference theme = (DispatchFunctionReference) this.theme;
            final ProviderRuntime leadingSlot = (ProviderRuntime) this.leadingSlot;
            final ProviderRuntime trailingSlot = (ProviderRuntime) this.trailingSlot;
            final ClaudeCodeUiState config = this.config;
            final Function0 title = this.title;
            final Function1 onClick = this.onClick;
            // The last argument 2 is passed through to ProviderBodyLambda where
            // ProviderScreenContent passes 1, and ContentLayout receives 6 as its int argument.
            AgentScreens.ContentLayout(ComposableLambdas.composableLambda(1381393499, new ProviderBodyLambda(config, title, layout, footer, items, header, theme, leadingSlot, trailingSlot, onClick, 2), composer2), composer2, 6);
            final String stringRes = StringResources_androidKt.stringResource(2131756360, composer2, 0);
            final boolean enabled = this.enabled;
            final Function1 onChange = this.onChange;
            final ClaudeCodeUiState config2 = this.config;
            final Function0 subtitle = this.subtitle;
            final Function0 actionLabel = this.actionLabel;
            // The title half is built after the body in every drawing pass and only reads captured
            // fields, so it sees the same config as the body.
            DensityHelper.screenTitle(stringRes, ComposableLambdas.composableLambda(42872898, new ChangeScreenContent(config2, subtitle, actionLabel, enabled, onChange), composer2), composer2, 48);
        }
        return Unit.INSTANCE;
    }
}
