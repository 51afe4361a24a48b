/*
 * Renders one of eleven screens from four captured values plus a stored changed mask, choosing the
 * screen by kind each time invoke runs. The constructors fill the same four slots from different
 * argument orders. Each branch of invoke casts the slots to the types its target screen expects
 * and passes on the composer and a flag value derived from changed. A slot holding the wrong type
 * fails with ClassCastException only when invoke reaches that branch.
 */
package app.actions;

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
public final class WrappedComposable implements O3.e_2 {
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
     * Stored flag mask. invoke never passes it raw: it ORs in the low bit before calling S.d_2.g0,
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
    public WrappedComposable(Object first, O3.a_2 third, O3.a_2 fourth, A3.e_2 second, int changed, int kind) {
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
    public WrappedComposable(Object first, Object second, Object fourth, O3.a_2 third, int changed, int kind) {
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
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                AccountScreensKt.showRuntimeStatus((ChatShare) this.first, (RuntimeStatus) this.second, (O3.a_2) this.third, (O3.a_2) this.fourth, composer, flags);
                return A3.A_2.a;
            }
            case 1: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                // Slot second is passed last here, after third and fourth, so it must hold the
                // O3.c_2 callback.
                AgentTreeScreenKt.ResultCard((SettingsUiState) this.first, (O3.a_2) this.third, (O3.a_2) this.fourth, (O3.c_2) this.second, composer, flags);
                return A3.A_2.a;
            }
            case 2: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                // All three callback slots must hold O3.a_2 here, with second passed last.
                McpComposables.statusLabel((AccountUiState) this.first, (O3.a_2) this.third, (O3.a_2) this.fourth, (O3.a_2) this.second, composer, flags);
                return A3.A_2.a;
            }
            case 3: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                int flags = S.d_2.g0(this.changed | 1);
                O3.c_2 listener = (O3.c_2) this.fourth;
                O3.a_2 action = (O3.a_2) this.third;
                // fourth is passed before third, so fourth must hold the O3.c_2 listener and third
                // the O3.a_2 action.
                BrowserScreens.AwaitingBrowser((AwaitingBrowserState) this.first, (Agent) this.second, listener, action, composer, flags);
                return A3.A_2.a;
            }
            case 4: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                int flags = S.d_2.g0(this.changed | 1);
                O3.a_2 action = (O3.a_2) this.third;
                // first must really be an ArrayList; any other List implementation fails the cast.
                McpComposables.SelectionList((ArrayList) (List) this.first, (Set) this.second, (O3.e_2) this.fourth, action, composer, flags);
                return A3.A_2.a;
            }
            case 5: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                // Both first and second must be Strings here, while third carries a List.
                InboxCards.MessageCard((String) this.first, (String) this.second, (List) this.third, (O3.c_2) this.fourth, composer, flags);
                return A3.A_2.a;
            }
            case 6: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                ChatPanelsKt.RuntimeFormPanel((RuntimeForm) this.first, (O3.c_2) this.second, (O3.a_2) this.third, (O3.c_2) this.fourth, composer, flags);
                return A3.A_2.a;
            }
            case 7: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                RuntimePanelsKt.RuntimePanel((RuntimePanelState) this.first, (O3.c_2) this.second, (O3.a_2) this.third, (O3.c_2) this.fourth, composer, flags);
                return A3.A_2.a;
            }
            case 8: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                int flags = S.d_2.g0(this.changed | 1);
                // first holds an O3.e_2 here, the same two-argument type that this class
                // implements.
                LayoutKt.ContentFrame((O3.e_2) this.first, (O3.c_2) this.second, (O3.a_2) this.third, (O3.a_2) this.fourth, composer, flags);
                return A3.A_2.a;
            }
            case 9: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                int flags = S.d_2.g0(this.changed | 1);
                O3.a_2 action = (O3.a_2) this.third;
                WorkspaceEntry entry = (WorkspaceEntry) this.fourth;
                // fourth carries the WorkspaceEntry for the row, and third carries the O3.a_2
                // action.
                AgentTreeScreenKt.WorkspaceEntryRow((WorkspaceState) this.first, (O3.c_2) this.second, action, entry, composer, flags);
                return A3.A_2.a;
            }
            default: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                int flags = S.d_2.g0(this.changed | 1);
                e0.q_2 modifier = (e0.q_2) this.fourth;
                O3.a_2 action = (O3.a_2) this.third;
                // Reached for kind 10 and for any unlisted kind; first must be an r0.f_2 and
                // fourth an e0.q_2.
                AgentTreeScreenKt.IconAction((r0.f_2) this.first, (String) this.second, modifier, action, composer, flags);
                return A3.A_2.a;
            }
        }
    }
}
