/*
 * Captures the arguments for one of two settings screens and draws it when called with a composer
 * and an int of flags. The list-based constructor selects variant 1, which forwards its tabs,
 * sections, texts, selection set, query and callbacks directly to DocumentScreen.ProviderScreen.
 * The controller-based constructor selects variant 0. It wraps the controller state and handlers
 * in a ProviderBodyLambda shown inside AgentScreens.ContentLayout, then draws a screen title from
 * a string resource with a DispatchLambda around the leading function.
 */
package app.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;
import app.chat.DensityHelper;
import app.chat2.ActionDispatcher;
import app.chat2.ChatActionAdapter;
import app.chat2.SetModeAction;
import app.chat2.ToggleActionReference;
import app.dispatch2.DispatchLambda;
import app.inbox.AgentScreens;
import app.inbox.DocumentScreen;
import app.runtime2.AntigravityControllerState;
import app.runtime2.ProviderRuntime;
import app.ui.ComposableLambdas;
import java.util.List;
import java.util.Set;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import scheduling.ProviderBodyLambda;

public final class ProviderScreenContent implements Function2 {
    /**
     * Each field holds a different type depending on the variant; for example, tabs is a List in
     * variant 1 but an AntigravityControllerState in variant 0. invoke casts per variant, so a
     * field must only be read in its matching branch.
     */
    public final int variant;
    public final Object query;
    public final Object selectedIds;
    public final Object actionLabel;
    public final Function1 onSelect;
    public final Object subtitleText;
    public final Function1 onAction;
    public final Function leading;
    public final Object titleText;
    public final Object tabs;
    public final Object sections;
    public final Function trailing;

    public ProviderScreenContent(final List tabs, final List sections, final String titleText, final String subtitleText, final String actionLabel, final Set selectedIds, final String query, final Function1 onSelect, final Function2 leading, final Function2 trailing, final Function1 onAction) {
        this.variant = 1;
        this.tabs = tabs;
        this.sections = sections;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionLabel = actionLabel;
        this.selectedIds = selectedIds;
        this.query = query;
        this.onSelect = onSelect;
        this.leading = leading;
        this.trailing = trailing;
        this.onAction = onAction;
    }

    /**
     * Here the parameter names do not describe the values: titleText receives a
     * ToggleActionReference and onAction a SetModeAction. leading is the Function0 that invoke
     * wraps for the title.
     */
    public ProviderScreenContent(final AntigravityControllerState tabs, final Function0 sections, final ToggleActionReference titleText, final ProviderRuntime subtitleText, final ActionDispatcher onSelect, final ChatActionAdapter actionLabel, final SetModeAction onAction, final ChatActionAdapter selectedIds, final ChatActionAdapter query, final Function1 trailing, final Function0 leading) {
        this.variant = 0;
        this.tabs = tabs;
        this.sections = sections;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.onSelect = onSelect;
        this.actionLabel = actionLabel;
        this.onAction = onAction;
        this.selectedIds = selectedIds;
        this.query = query;
        this.trailing = trailing;
        this.leading = leading;
    }

    @Override
    public final Object invoke(final Object composer, final Object p1) {
        final Composer composer2 = (Composer) composer;
        final int n = ((Number) p1).intValue();
        final int variant = this.variant;
        // Only bits 0 and 1 of the flag are tested. A result of 2 (for example flag 6, since 6 & 3
        // == 2) together with composer2.getSkipping() returning true leads to composer2.skipToGroupEnd() and no drawing.
        // A flag such as 1 or 3 always draws.
        if ((n & 0x3) == 0x2 && composer2.getSkipping()) {
            composer2.skipToGroupEnd();
        }
        else {
            switch (variant) {
                default: {
                    // Variant 1 passes 0 for both trailing ints, and leading and trailing must
                    // already be Function2 or the casts fail here.
                    DocumentScreen.ProviderScreen((List) this.tabs, (List) this.sections, (String) this.titleText, (String) this.subtitleText, (String) this.actionLabel, (Set) this.selectedIds, (String) this.query, this.onSelect, (Function2) this.leading, (Function2) this.trailing, this.onAction, composer2, 0, 0);
                    break;
                }
                case 0: {
                    // The last argument 1 is passed through to ProviderBodyLambda;
                    // ProviderLayoutContent passes 2 in the same position.
                    final ProviderBodyLambda providerBodyLambda = new ProviderBodyLambda((AntigravityControllerState) this.tabs, (Function0) this.sections, (ToggleActionReference) this.titleText, (ProviderRuntime) this.subtitleText, (ActionDispatcher) this.onSelect, (ChatActionAdapter) this.actionLabel, (SetModeAction) this.onAction, (ChatActionAdapter) this.selectedIds, (ChatActionAdapter) this.query, (Function1) this.trailing, 1);
                    AgentScreens.ContentLayout(ComposableLambdas.composableLambda(-1183282980, providerBodyLambda, composer2), composer2, 6);
                    final String stringRes = StringResources_androidKt.stringResource(2131756360, composer2, 0);
                    final Function0 leading = (Function0) this.leading;
                    // The title is drawn after the content layout, using the same string resource
                    // as ProviderLayoutContent, with 48 as the trailing int.
                    DensityHelper.screenTitle(stringRes, ComposableLambdas.composableLambda(416174211, new DispatchLambda(20, leading), composer2), composer2, 48);
                    return Unit.INSTANCE;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
