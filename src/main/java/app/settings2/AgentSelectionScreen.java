/*
 * Renders one of four navigation destinations, chosen by the variant fixed at construction.
 * Variants 0, 1 and 2 each show McpSettingsScreen for a fixed Agent. Each passes the repository
 * held in modifier, a remembered AgentCallback and a remembered SettingsNavigationAction built from the
 * controller in onAgentSelected. Any other variant shows ServerInfoScreen with the repository and
 * one remembered navigation action. Every remembered value sits in its own replace group, so a
 * callback is built on first composition and then reused on later recompositions.
 */
package app.settings2;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import app.agent.Agent;
import app.connection.ConnectionRepository;
import app.chat2.AgentCallback;
import app.inbox.McpComposables;
import app.ui2.AgentTreeScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

// Composable navigation destinations; variant selects the agent settings screen or the server info screen.
public final class AgentSelectionScreen implements Function4 {
    /**
     * Only 0, 1 and 2 pick an agent screen; every other value, for example 3 or -1, falls to the
     * default branch.
     */
    public final int variant;
    /**
     * Holds the ConnectionRepository given to the constructor; every branch passes it as the first
     * argument to the screen it renders.
     */
    public final ConnectionRepository modifier;
    /**
     * Holds the NavHostController; each branch captures it in a remembered SettingsNavigationAction, so
     * the screen's navigation action works on this controller.
     */
    public final NavHostController onAgentSelected;

    public AgentSelectionScreen(ConnectionRepository connectionRepository, NavHostController onAgentSelected, int variant) {
        this.variant = variant;
        this.modifier = connectionRepository;
        this.onAgentSelected = onAgentSelected;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.variant) {
            case 0:
                {
                    AnimatedContentScope navScope = (AnimatedContentScope) obj;
                    NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
                    Composer composer = (Composer) obj3;
                    Agent agent = Agent.CLAUDE_CODE;
                    // Unkeyed group: the slot holds Composer.Empty only on the first composition,
                    // so AgentCallback(3) is built once and the same instance comes back on every
                    // recomposition.
                    composer.startReplaceGroup(1553763826);
                    Object nextSlot = composer.rememberedValue();
                    Object emptyComposerValue = Composer.Companion.getEmpty();
                    if (nextSlot == emptyComposerValue) {
                        nextSlot = new AgentCallback(3);
                        composer.updateRememberedValue(nextSlot);
                    }
                    Function1 agentCallback = (Function1) nextSlot;
                    composer.endReplaceGroup();
                    // Keyed on the controller: changed is true when appNavigator differs from the
                    // one seen last time. A new controller yields a fresh
                    // SettingsNavigationAction(appNavigator, 3), while the same controller reuses the
                    // stored one.
                    composer.startReplaceGroup(1553764656);
                    NavHostController appNavigator = this.onAgentSelected;
                    boolean changed = composer.changed(appNavigator);
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == emptyComposerValue) {
                        rememberedValue = new SettingsNavigationAction(appNavigator, 3);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 navigateAction = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    // Both the callback and the action are remembered instances, so the screen
                    // sees the same objects across recompositions unless the controller changed.
                    McpComposables.McpSettingsScreen(this.modifier, agent, agentCallback, navigateAction, composer, 432);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    AnimatedContentScope navScope = (AnimatedContentScope) obj;
                    NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
                    Composer composer = (Composer) obj3;
                    // Follows the same two-group steps as variant 0 under its own group keys.
                    // Variant 1 uses Agent.ANTIGRAVITY, AgentCallback(4) and
                    // SettingsNavigationAction(appNavigator, 4).
                    Agent agent = Agent.ANTIGRAVITY;
                    composer.startReplaceGroup(1553774482);
                    Object nextSlot = composer.rememberedValue();
                    Object emptyComposerValue = Composer.Companion.getEmpty();
                    if (nextSlot == emptyComposerValue) {
                        nextSlot = new AgentCallback(4);
                        composer.updateRememberedValue(nextSlot);
                    }
                    Function1 agentCallback = (Function1) nextSlot;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1553775312);
                    NavHostController appNavigator = this.onAgentSelected;
                    boolean changed = composer.changed(appNavigator);
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == emptyComposerValue) {
                        rememberedValue = new SettingsNavigationAction(appNavigator, 4);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 navigateAction = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    McpComposables.McpSettingsScreen(this.modifier, agent, agentCallback, navigateAction, composer, 432);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    AnimatedContentScope navScope = (AnimatedContentScope) obj;
                    NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
                    Composer composer = (Composer) obj3;
                    // Variant 2 uses Agent.CODEX with selector 5 for both the callback and the
                    // navigation action.
                    Agent agent = Agent.CODEX;
                    composer.startReplaceGroup(1553784754);
                    Object nextSlot = composer.rememberedValue();
                    Object emptyComposerValue = Composer.Companion.getEmpty();
                    if (nextSlot == emptyComposerValue) {
                        nextSlot = new AgentCallback(5);
                        composer.updateRememberedValue(nextSlot);
                    }
                    Function1 agentCallback = (Function1) nextSlot;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1553785584);
                    NavHostController appNavigator = this.onAgentSelected;
                    boolean changed = composer.changed(appNavigator);
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == emptyComposerValue) {
                        rememberedValue = new SettingsNavigationAction(appNavigator, 5);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 navigateAction = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    McpComposables.McpSettingsScreen(this.modifier, agent, agentCallback, navigateAction, composer, 432);
                    return Unit.INSTANCE;
                }
            default:
                {
                    AnimatedContentScope navScope = (AnimatedContentScope) obj;
                    NavBackStackEntry navBackStackEntry = (NavBackStackEntry) obj2;
                    Composer composer = (Composer) obj3;
                    // Has no agent and no callback, only one group keyed on the controller that
                    // remembers SettingsNavigationAction(appNavigator, 6).
                    composer.startReplaceGroup(1553792816);
                    NavHostController appNavigator = this.onAgentSelected;
                    boolean changed = composer.changed(appNavigator);
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new SettingsNavigationAction(appNavigator, 6);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 navigateAction = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    AgentTreeScreenKt.ServerInfoScreen(this.modifier, navigateAction, composer, 0);
                    return Unit.INSTANCE;
                }
        }
    }
}
