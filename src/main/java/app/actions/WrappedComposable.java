/*
 * Renders one of eleven screens from four captured values plus a stored changed mask, choosing the
 * screen by kind each time invoke runs. The constructors fill the same four slots from different
 * argument orders. Each branch of invoke casts the slots to the types its target screen expects
 * and passes on the composer and a flag value derived from changed. A slot holding the wrong type
 * fails with ClassCastException only when invoke reaches that branch.
 */
package app.actions;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.chat.ChatPanelsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.settings.SettingsUiState;
import app.settings.AccountUiState;

import app.workspace.WorkspaceEntry;
import app.workspace.WorkspaceState;

import app.runtime2.AccountScreensKt;
import app.runtime2.RuntimeForm;
import app.runtime2.RuntimePanelState;

import app.agent.Agent;
import app.runtime2.AwaitingBrowserState;
import app.runtime.RuntimeStatus;
import app.layout.LayoutKt;
import app.panels.RuntimePanelsKt;
import app.screens.BrowserScreens;
import app.screens.InboxCards;
import app.inbox.McpComposables;
import app.ui2.AgentTreeScreenKt;

// Composable lambda group with four captured values; kind selects the screen that is rendered.
public final class WrappedComposable implements Function2 {
    /**
     * Branch selector for invoke: 0 to 9 pick named screens, and every other value, including
     * negatives, falls to the default IconAction branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Stored flag mask. invoke never passes it raw: it ORs in the low bit before calling RecomposeScopeImplKt.updateChangedFlags,
     * so 4 becomes 5 and an already odd 5 stays 5.
     */
    public final int changed;

    public WrappedComposable(int changed, int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.changed = changed;
    }

    /**
     * Argument order differs from slot order here: the second and third arguments fill third and
     * fourth, and the fourth argument fills second, so callers must follow the parameter names,
     * not their positions.
     */
    public WrappedComposable(Object first, Function0 third, Function0 fourth, kotlin.Function second, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.second = second;
        this.changed = changed;
    }

    /**
     * Here the third argument fills fourth and the fourth argument fills third, the reverse of
     * their positions.
     */
    public WrappedComposable(Object first, Object second, Object fourth, Function0 third, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                // Every branch casts the composer and checks that changedArg is an Integer. Its
                // value is read and dropped, so a null or non-Integer argument throws before
                // anything renders.
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AccountScreensKt.showRuntimeStatus((ChatShare) this.first, (RuntimeStatus) this.second, (Function0) this.third, (Function0) this.fourth, composer, flags);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Slot second is passed last here, after third and fourth, so it must hold the
                // Function1 callback.
                AgentTreeScreenKt.ResultCard((SettingsUiState) this.first, (Function0) this.third, (Function0) this.fourth, (Function1) this.second, composer, flags);
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // All three callback slots must hold Function0 here, with second passed last.
                McpComposables.statusLabel((AccountUiState) this.first, (Function0) this.third, (Function0) this.fourth, (Function0) this.second, composer, flags);
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                Function1 listener = (Function1) this.fourth;
                Function0 action = (Function0) this.third;
                // fourth is passed before third, so fourth must hold the Function1 listener and third
                // the Function0 action.
                BrowserScreens.AwaitingBrowser((AwaitingBrowserState) this.first, (Agent) this.second, listener, action, composer, flags);
                return Unit.INSTANCE;
            }
            case 4: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                Function0 action = (Function0) this.third;
                // first must really be an ArrayList; any other List implementation fails the cast.
                McpComposables.SelectionList((ArrayList) (List) this.first, (Set) this.second, (Function2) this.fourth, action, composer, flags);
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Both first and second must be Strings here, while third carries a List.
                InboxCards.MessageCard((String) this.first, (String) this.second, (List) this.third, (Function1) this.fourth, composer, flags);
                return Unit.INSTANCE;
            }
            case 6: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ChatPanelsKt.RuntimeFormPanel((RuntimeForm) this.first, (Function1) this.second, (Function0) this.third, (Function1) this.fourth, composer, flags);
                return Unit.INSTANCE;
            }
            case 7: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                RuntimePanelsKt.RuntimePanel((RuntimePanelState) this.first, (Function1) this.second, (Function0) this.third, (Function1) this.fourth, composer, flags);
                return Unit.INSTANCE;
            }
            case 8: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first holds an Function2 here, the same two-argument type that this class
                // implements.
                LayoutKt.ContentFrame((Function2) this.first, (Function1) this.second, (Function0) this.third, (Function0) this.fourth, composer, flags);
                return Unit.INSTANCE;
            }
            case 9: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                Function0 action = (Function0) this.third;
                WorkspaceEntry entry = (WorkspaceEntry) this.fourth;
                // fourth carries the WorkspaceEntry for the row, and third carries the Function0
                // action.
                AgentTreeScreenKt.WorkspaceEntryRow((WorkspaceState) this.first, (Function1) this.second, action, entry, composer, flags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                Modifier modifier = (Modifier) this.fourth;
                Function0 action = (Function0) this.third;
                // Reached for kind 10 and for any unlisted kind; first must be an ImageVector and
                // fourth an Modifier.
                AgentTreeScreenKt.IconAction((ImageVector) this.first, (String) this.second, modifier, action, composer, flags);
                return Unit.INSTANCE;
            }
        }
    }
}
