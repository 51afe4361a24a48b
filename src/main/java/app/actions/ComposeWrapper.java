/*
 * Renders one of thirty screens from two captured values and a stored changed mask, picking the
 * target by kind each time invoke runs. Each branch casts the first and second slots to the types
 * its screen expects and passes on the composer and a flag value derived from the mask. It then
 * breaks out to return the shared unit value. A slot with the wrong type fails only when invoke
 * reaches its branch, so a mismatch between kind and captured values stays hidden until that
 * screen is drawn.
 */
package app.actions;

import com.dalvaro.andcode.core.api.PermissionRequest;

import app.inbox.AgentScreens;
import app.chat.ChatBanner;
import app.chat.ChatItem;
import app.chat.ChatOption;
import app.chat.ChatPanelsKt;
import app.chat.ChatPrompt;
import app.chat.InterruptedRunNotice;
import app.chat.MessageState;
import app.chat.PatchDiff;

import java.util.List;
import java.util.Set;

import app.settings.ProfileCallbacks;
import app.settings.ProfileState;
import app.settings.SettingsEntry;

import app.workspace.WorkspaceScreensKt;
import app.workspace.WorkspaceState;

import app.runtime2.AccountScreensKt;
import app.runtime2.RuntimeNotice;
import app.runtime2.RuntimeOptions;
import app.runtime2.RuntimeState;
import app.runtime2.RuntimeUtils;

import app.agent.AgentCommand;
import app.runtime2.AwaitingBrowserState;
import app.runtime.RuntimeStatus;
import app.commands.CommandViewsKt;
import app.chat.ui2.ChatScreenKt;
import app.files.FileEntry;
import app.inbox.InboxEntry;
import app.links.LinkInfo;
import app.panels.RuntimePanelsKt;
import app.dispatch2.ProjectActionsUiState;
import app.dispatch2.ProjectActionsViewModel;
import app.screens.InboxCards;
import app.screens.PromptOption;
import app.screens.PromptScreens;
import app.session.PatchScreensKt;
import app.ui2.AgentTreeScreenKt;
import app.ui.util.UiHelpers;
import app.usage.UsageScreens;
import app.usage.UsageState;

// Composable lambda group with two captured values; kind selects the screen that is rendered.
public final class ComposeWrapper implements O3.e_2 {
    /**
     * Branch selector: 0 to 28 name their screens directly, and every other value, including
     * negatives, falls to the default WorkspaceSection branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * Flag mask from the caller. invoke always ORs in the low bit before S.d_2.g0, so 0 becomes 1
     * and 2 becomes 3, while odd masks pass unchanged.
     */
    public final int changed;

    /**
     * General form: callers must pair kind with values whose types match the casts in that kind's
     * branch, since nothing here checks them.
     */
    public ComposeWrapper(int changed, int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    /**
     * Fixes kind at 9 and stores the title in second and the list in first, matching the order in
     * which branch 9 reads them back.
     */
    public ComposeWrapper(int changed, String title, List items) {
        this.kind = 9;
        this.second = title;
        this.first = items;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int flags;
        // Shared result: every branch breaks out to a single return of this value instead of
        // returning inside the switch.
        A3.A_2 unit = A3.A_2.a;
        switch (this.kind) {
            case 0: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                flags = S.d_2.g0(this.changed | 1);
                // second is an e0.q_2 here, unlike most branches, where it holds a callback.
                ActionListKt.ActionList((List) this.first, (e0.q_2) this.second, composer, flags);
                break;
            }
            case 1: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // Both slots hold data here, a ChatShare and a SessionState, with no callback.
                AccountScreensKt.ChatShareSession((ChatShare) this.first, (SessionState) this.second, composer, flags);
                break;
            }
            case 2: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                AccountScreensKt.RuntimeStatusBanner((RuntimeStatus) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 3: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is a ChatShare and second its O3.a_2 action; branch 1 takes the same first
                // type.
                AccountScreensKt.ChatShareButton((ChatShare) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 4: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // second holds the ProjectActionsViewModel itself rather than a callback.
                RuntimeUtils.ProjectActionsBar((ProjectActionsUiState) this.first, (ProjectActionsViewModel) this.second, composer, flags);
                break;
            }
            case 5: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                flags = S.d_2.g0(this.changed | 1);
                UiHelpers.MessageStateCard((MessageState) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 6: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                PatchScreensKt.PatchDiffCard((PatchDiff) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 7: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first must be a String and second a LinkInfo; neither is a callback.
                AccountScreensKt.LinkRow((String) this.first, (LinkInfo) this.second, composer, flags);
                break;
            }
            case 8: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is the List shown and second the O3.a_2 passed with it.
                AccountScreensKt.ListDialog((List) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 9: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // The String comes from second and the List from first, the reverse of slot order.
                AgentScreens.AgentInstructions((String) this.second, (List) this.first, composer, flags);
                break;
            }
            case 10: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // second is an O3.c_2 here, while card branches such as 6 and 15 take an O3.a_2.
                AgentScreens.ChatItemRow((ChatItem) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 11: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // second must be an O3.f_2, a different callback type from the O3.a_2 and O3.c_2
                // used elsewhere.
                AgentScreens.PermissionPrompt((PermissionRequest) this.first, (O3.f_2) this.second, composer, flags);
                break;
            }
            case 12: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).getClass();
                flags = S.d_2.g0(this.changed | 1);
                AgentScreens.ChatOptionRow((ChatOption) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 13: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                AgentScreens.ChatPromptCard((ChatPrompt) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 14: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is a ChatBanner and second the O3.a_2 passed with it.
                ChatScreenKt.ChatBannerRow((ChatBanner) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 15: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                PatchScreensKt.InterruptedRunCard((InterruptedRunNotice) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 16: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is a String and second an AgentCommand; no callback is passed.
                CommandViewsKt.CommandRow((String) this.first, (AgentCommand) this.second, composer, flags);
                break;
            }
            case 17: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                PromptScreens.OptionPrompt((PromptOption) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 18: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first must be a Set for the chips; second is the O3.c_2 callback.
                AgentTreeScreenKt.SelectionChips((Set) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 19: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                InboxCards.SettingsEntryCard((SettingsEntry) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 20: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // Both slots are callbacks here: first an O3.c_2 and second an O3.a_2.
                PromptScreens.TextPrompt((O3.c_2) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 21: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // second is a ProfileCallbacks object rather than a single function.
                AgentTreeScreenKt.ProfileSection((ProfileState) this.first, (ProfileCallbacks) this.second, composer, flags);
                break;
            }
            case 22: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is an AwaitingBrowserState, the same type WrappedComposable passes to
                // BrowserScreens.AwaitingBrowser, here paired with an O3.a_2.
                AgentTreeScreenKt.AwaitingBrowserBanner((AwaitingBrowserState) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 23: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is an InboxEntry and second its O3.a_2 action.
                InboxCards.InboxEntryCard((InboxEntry) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 24: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                UsageScreens.UsageSection((UsageState) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 25: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // Branches 25 to 27 each pair a runtime value with a callback: 25 and 27 take an
                // O3.c_2, and 26 takes an O3.a_2.
                ChatPanelsKt.RuntimeStatePanel((RuntimeState) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 26: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                ChatPanelsKt.RuntimeNoticePanel((RuntimeNotice) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            case 27: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                RuntimePanelsKt.RuntimeOptionsPanel((RuntimeOptions) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
            case 28: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // first is a FileEntry and second the O3.a_2 for that row.
                WorkspaceScreensKt.FileEntryRow((FileEntry) this.first, (O3.a_2) this.second, composer, flags);
                break;
            }
            default: {
                S.r_2 composer = (S.r_2) composerArg;
                ((Integer) changedArg).intValue();
                flags = S.d_2.g0(this.changed | 1);
                // Reached for kind 29 and for any unlisted kind; first must be a WorkspaceState
                // and second an O3.c_2.
                AgentTreeScreenKt.WorkspaceSection((WorkspaceState) this.first, (O3.c_2) this.second, composer, flags);
                break;
            }
        }
        return unit;
    }
}
