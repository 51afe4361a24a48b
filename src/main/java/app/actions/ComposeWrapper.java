/*
 * Renders one of thirty screens from two captured values and a stored changed mask, picking the
 * target by kind each time invoke runs. Each branch casts the first and second slots to the types
 * its screen expects and passes on the composer and a flag value derived from the mask. It then
 * breaks out to return the shared unit value. A slot with the wrong type fails only when invoke
 * reaches its branch, so a mismatch between kind and captured values stays hidden until that
 * screen is drawn.
 */
package app.actions;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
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
public final class ComposeWrapper implements Function2 {
    /**
     * Branch selector: 0 to 28 name their screens directly, and every other value, including
     * negatives, falls to the default WorkspaceSection branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    /**
     * Flag mask from the caller. invoke always ORs in the low bit before RecomposeScopeImplKt.updateChangedFlags, so 0 becomes 1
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
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // second is an Modifier here, unlike most branches, where it holds a callback.
                ActionListKt.ActionList((List) this.first, (Modifier) this.second, composer, flags);
                break;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Both slots hold data here, a ChatShare and a SessionState, with no callback.
                AccountScreensKt.ChatShareSession((ChatShare) this.first, (SessionState) this.second, composer, flags);
                break;
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AccountScreensKt.RuntimeStatusBanner((RuntimeStatus) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 3: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is a ChatShare and second its Function0 action; branch 1 takes the same first
                // type.
                AccountScreensKt.ChatShareButton((ChatShare) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 4: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // second holds the ProjectActionsViewModel itself rather than a callback.
                RuntimeUtils.ProjectActionsBar((ProjectActionsUiState) this.first, (ProjectActionsViewModel) this.second, composer, flags);
                break;
            }
            case 5: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UiHelpers.MessageStateCard((MessageState) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 6: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PatchScreensKt.PatchDiffCard((PatchDiff) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 7: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first must be a String and second a LinkInfo; neither is a callback.
                AccountScreensKt.LinkRow((String) this.first, (LinkInfo) this.second, composer, flags);
                break;
            }
            case 8: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is the List shown and second the Function0 passed with it.
                AccountScreensKt.ListDialog((List) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 9: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // The String comes from second and the List from first, the reverse of slot order.
                AgentScreens.AgentInstructions((String) this.second, (List) this.first, composer, flags);
                break;
            }
            case 10: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // second is an Function1 here, while card branches such as 6 and 15 take an Function0.
                AgentScreens.ChatItemRow((ChatItem) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 11: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // second must be an Function3, a different callback type from the Function0 and Function1
                // used elsewhere.
                AgentScreens.PermissionPrompt((PermissionRequest) this.first, (Function3) this.second, composer, flags);
                break;
            }
            case 12: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AgentScreens.ChatOptionRow((ChatOption) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 13: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AgentScreens.ChatPromptCard((ChatPrompt) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 14: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is a ChatBanner and second the Function0 passed with it.
                ChatScreenKt.ChatBannerRow((ChatBanner) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 15: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PatchScreensKt.InterruptedRunCard((InterruptedRunNotice) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 16: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is a String and second an AgentCommand; no callback is passed.
                CommandViewsKt.CommandRow((String) this.first, (AgentCommand) this.second, composer, flags);
                break;
            }
            case 17: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PromptScreens.OptionPrompt((PromptOption) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 18: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first must be a Set for the chips; second is the Function1 callback.
                AgentTreeScreenKt.SelectionChips((Set) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 19: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                InboxCards.SettingsEntryCard((SettingsEntry) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 20: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Both slots are callbacks here: first an Function1 and second an Function0.
                PromptScreens.TextPrompt((Function1) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 21: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // second is a ProfileCallbacks object rather than a single function.
                AgentTreeScreenKt.ProfileSection((ProfileState) this.first, (ProfileCallbacks) this.second, composer, flags);
                break;
            }
            case 22: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is an AwaitingBrowserState, the same type WrappedComposable passes to
                // BrowserScreens.AwaitingBrowser, here paired with an Function0.
                AgentTreeScreenKt.AwaitingBrowserBanner((AwaitingBrowserState) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 23: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is an InboxEntry and second its Function0 action.
                InboxCards.InboxEntryCard((InboxEntry) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 24: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UsageScreens.UsageSection((UsageState) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 25: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Branches 25 to 27 each pair a runtime value with a callback: 25 and 27 take an
                // Function1, and 26 takes an Function0.
                ChatPanelsKt.RuntimeStatePanel((RuntimeState) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 26: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ChatPanelsKt.RuntimeNoticePanel((RuntimeNotice) this.first, (Function0) this.second, composer, flags);
                break;
            }
            case 27: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                RuntimePanelsKt.RuntimeOptionsPanel((RuntimeOptions) this.first, (Function1) this.second, composer, flags);
                break;
            }
            case 28: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // first is a FileEntry and second the Function0 for that row.
                WorkspaceScreensKt.FileEntryRow((FileEntry) this.first, (Function0) this.second, composer, flags);
                break;
            }
            default: {
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                flags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Reached for kind 29 and for any unlisted kind; first must be a WorkspaceState
                // and second an Function1.
                AgentTreeScreenKt.WorkspaceSection((WorkspaceState) this.first, (Function1) this.second, composer, flags);
                break;
            }
        }
        return unit;
    }
}
