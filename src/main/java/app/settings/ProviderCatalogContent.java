/*
 * Holds a ClaudeCodeUiState and sixteen other arguments so that a composable screen can be drawn
 * later through a two-argument function taking a composer and an int. On invoke it casts the
 * loosely typed function fields back to the concrete types the constructor accepted. It then
 * forwards everything, in constructor order, to AgentScreens.ClaudeScreen together with two flag
 * words derived from the stored flags. Nothing changes after construction, so every invocation
 * repeats the same call.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.bridge.DispatchFunctionReference;
import app.chat2.ModeChangeHandler;
import app.chat2.ToggleActionReference;
import app.inbox.AgentScreens;
import app.runtime2.ClaudeCodeUiState;
import app.runtime2.ProviderRuntime;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProviderCatalogContent implements Function2 {
    /**
     * Field names do not match what they receive: headerProvider gets a ToggleActionReference,
     * titleProvider and actionProvider get ProviderRuntime, and loadingState gets a
     * DispatchFunctionReference. invoke relies on those exact runtime types.
     */
    public final Function0 actionProvider;
    public final boolean enabled;
    public final Function0 errorProvider;
    public final Function1 onRetry;
    public final Function0 contentProvider;
    public final int flags;
    public final Function1 loadingState;
    public final Function0 onSelect;
    public final Function0 pageSource;
    public final Function1 subtitleProvider;
    public final Function0 footerProvider;
    public final Function1 visibleProvider;
    public final ClaudeCodeUiState settings;
    public final Function0 emptyProvider;
    public final Function0 titleProvider;
    public final Function0 headerProvider;
    public final int changedFlags;

    /**
     * flags and changedFlags are stored raw and are only transformed when invoke runs.
     */
    public ProviderCatalogContent(final ClaudeCodeUiState claudeCodeUiState, final ToggleActionReference headerProvider, final ProviderRuntime titleProvider, final ModeChangeHandler subtitleProvider, final ProviderRuntime actionProvider, final DispatchFunctionReference loadingState, final ProviderRuntime errorProvider, final ProviderRuntime emptyProvider, final Function0 pageSource, final Function0 footerProvider, final Function1 visibleProvider, final Function0 onSelect, final boolean enabled, final Function1 onRetry, final Function0 contentProvider, final int flags, final int changedFlags) {
        this.settings = claudeCodeUiState;
        this.headerProvider = headerProvider;
        this.titleProvider = titleProvider;
        this.subtitleProvider = subtitleProvider;
        this.actionProvider = actionProvider;
        this.loadingState = loadingState;
        this.errorProvider = errorProvider;
        this.emptyProvider = emptyProvider;
        this.pageSource = pageSource;
        this.footerProvider = footerProvider;
        this.visibleProvider = visibleProvider;
        this.onSelect = onSelect;
        this.enabled = enabled;
        this.onRetry = onRetry;
        this.contentProvider = contentProvider;
        this.flags = flags;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // The second argument is only checked to be a non-null Integer; a null or other type
        // throws, and its value is never used.
        final Composer composer = (Composer) o;
        ((Integer) o2).getClass();
        // Bit 0x1 is forced on in flags before it goes through RecomposeScopeImplKt.updateChangedFlags, while changedFlags is
        // passed through unchanged. For example, flags 4 is sent as 5 and flags 5 stays 5.
        final int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1);
        final int changedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags);
        final ToggleActionReference toggleActionReference = (ToggleActionReference) this.headerProvider;
        final ProviderRuntime providerRuntime = (ProviderRuntime) this.titleProvider;
        final ModeChangeHandler modeChangeHandler = (ModeChangeHandler) this.subtitleProvider;
        final ProviderRuntime providerRuntime2 = (ProviderRuntime) this.actionProvider;
        final DispatchFunctionReference dispatchFunctionReference = (DispatchFunctionReference) this.loadingState;
        final ProviderRuntime providerRuntime3 = (ProviderRuntime) this.errorProvider;
        final ProviderRuntime providerRuntime4 = (ProviderRuntime) this.emptyProvider;
        // Most callbacks share the types Function0 or Function1, so swapping two of them in this
        // argument list would still compile. The order has to follow ClaudeScreen's parameters.
        AgentScreens.ClaudeScreen(this.settings, toggleActionReference, providerRuntime, modeChangeHandler, providerRuntime2, dispatchFunctionReference, providerRuntime3, providerRuntime4, this.pageSource, this.footerProvider, this.visibleProvider, this.onSelect, this.enabled, this.onRetry, this.contentProvider, composer, changedFlags, changedFlags2);
        return Unit.INSTANCE;
    }
}
