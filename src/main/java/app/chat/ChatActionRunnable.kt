/*
 * Packs one of several chat-screen actions into a single zero-argument callable. An integer kind
 * picks the action, and up to five untyped slots hold what that action needs. Each secondary
 * constructor fixes a kind and puts its arguments into the slots in the order that the matching
 * branch of invoke later casts them back. If the kind and the slot contents do not match, the
 * action fails with a ClassCastException only when it runs. Kinds 0, 1 and 4 start history
 * loading, paste from the clipboard and copy text, while kinds 2 and 3 come through the generic
 * constructor and build a chat view model or reset the session.
 */
package app.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import app.common.StateBoundAction
import app.data.ApplicationCommand
import app.data.MappedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import app.files.HapticHelper
import app.files.UiEvent
import app.navigation.NavOptionsLambdas
import app.screen.ChatScreenAction
import app.screen.ChatScreenCallback
import app.screen.ChatScreenEffect
import app.screen.ChatViewModelHelper
import app.session.ActiveChatSession
import app.settings.AppContextProvider
import app.settings.SettingsUiState
import app.session.SessionManager
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

class ChatActionRunnable private constructor(
    @JvmField val kind: Int,
    @JvmField val state: Any?,
    @JvmField val target: Any?,
    @JvmField val context: Any?,
    @JvmField val owner: Any?,
    @JvmField val callback: Any?,
) : () -> Any {

    /**
     * Copy action with kind 4: clipboard goes to state, textProvider to target, haptics to
     * context, onCopied to owner and copyCount to callback, which matches the casts in the else
     * branch.
     */
    constructor(
        clipboard: ClipboardManager,
        textProvider: () -> String,
        haptics: HapticHelper,
        onCopied: () -> Unit,
        copyCount: MutableIntState,
    ) : this(4, clipboard, textProvider, haptics, onCopied, copyCount)

    /**
     * Paste action with kind 1: the visibility and active flags go to state and target, while
     * clipboard, context and onPaste go to context, owner and callback, which is the order the
     * kind 1 branch reads them.
     */
    constructor(
        clipboard: ClipboardManager,
        context: Context,
        onPaste: (String) -> Unit,
        visibleState: MutableState<Boolean>,
        activeState: MutableState<Boolean>,
    ) : this(1, visibleState, activeState, clipboard, context, onPaste)

    /**
     * Session start action with kind 0: startedState sits in state, uiState in target, resultState
     * in context, scope in owner and sessionManager in callback.
     */
    constructor(
        startedState: MutableState<Boolean?>,
        scope: CoroutineScope,
        uiState: MutableState<ChatUiState>,
        sessionManager: SessionManager,
        resultState: MutableState<Boolean>,
    ) : this(0, startedState, uiState, resultState, scope, sessionManager)

    /**
     * Generic form for any kind that only reorders its arguments into the primary slot order, so
     * callers must pass the types the chosen branch casts to.
     */
    constructor(
        target: Any?,
        context: Any?,
        owner: Any?,
        callback: Any?,
        state: MutableState<*>?,
        kind: Int,
    ) : this(kind, state, target, context, owner, callback)

    // The meaning of each stored value depends on the kind of action.
    override fun invoke(): Any = when (kind) {
        // History loading and the start flag are both set before the launch, so they are visible
        // before the coroutine runs; the launch returns at once and this branch does not wait for
        // the load.
        0 -> {
            val uiState = target as MutableState<ChatUiState>
            uiState.value = uiState.value.copy(isLoadingHistory = true)
            (state as MutableState<Boolean?>).value = true
            (owner as CoroutineScope).launch(
                block = SessionLoadBlock(
                    callback as SessionManager,
                    context as MutableState<Boolean>,
                    null,
                ),
            )
            Unit
        }
        1 -> {
            // A missing clip and an empty clip both become "", so either case falls through to the
            // toast.
            val text = (context as ClipboardManager).getText()
                ?.text
                .orEmpty()
            // For non-empty text the visibility flag is cleared and the active flag set before
            // onPaste receives the text, so the callback already sees the updated flags.
            if (text.isNotEmpty()) {
                (state as MutableState<Boolean>).value = false
                (target as MutableState<Boolean>).value = true
                (callback as (String) -> Unit).invoke(text)
            } else {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(
                    owner as Context,
                    2131756490,
                    0,
                ).show()
            }
            Unit
        }
        2 -> {
            // The active session, the workspace path and the fast-mode preference are each read
            // once here, so the view model gets the values current at this call and not later
            // updates; unlike the other branches, this one returns the view model instead of Unit.
            val activeSession = (owner as State<ActiveChatSession>).value
            val application = target as AndCodeApplication
            val agentRepository = application.agentRepository
            val permissionRepository = application.agentRepository
            val resolvePermission = permissionRepository::resolvePermission
            val questionRepository = application.questionRepository
            val cancelQuestion = questionRepository::cancelQuestion
            val sessionRepository = application.sessionRepository
            val refreshSessionsOnly = sessionRepository::refreshSessionsOnly
            val settingsRepository = application.settingsRepository
            val setCodexFastMode = settingsRepository::setCodexFastMode
            val codexFastMode = application.preferencesStore.codexFastMode()
            val workspacePath = (callback as State<SettingsUiState>).value.selectedWorkspacePath
            val context = this.context as Context
            val contextProvider = AppContextProvider(context.applicationContext)
            val statusRepository = application.agentRepository
            val pullRequestStatusRepository = application.pullRequestStatusRepository
            val events = application.agentRepository.events
            val mappedEvents = MappedFlow(events, 8).distinctUntilChanged()
            val selectedWorkspaceLabel = context.getString(2131755631)
            val sharedAppName = context.getString(2131756444)
            val insights = context.getString(2131755416)
            // The helper objects below all receive the same application instance, each with its
            // own integer selector, and StateBoundAction also holds the state slot.
            val screenAction = ChatScreenAction(application, 0)
            val stateAction = StateBoundAction(application, 2, state as MutableState<*>)
            val firstCommand = ApplicationCommand(application, 3)
            val screenEffect = ChatScreenEffect(application, null)
            val firstCallback = ChatScreenCallback(application, 5)
            val secondCallback = ChatScreenCallback(application, 6)
            val secondCommand = ApplicationCommand(application, 4)
            ChatViewModel(
                activeSession,
                agentRepository.state,
                resolvePermission,
                cancelQuestion,
                refreshSessionsOnly,
                screenAction,
                stateAction,
                firstCommand,
                contextProvider,
                true,
                statusRepository.status,
                pullRequestStatusRepository,
                true,
                mappedEvents,
                screenEffect,
                firstCallback,
                selectedWorkspaceLabel,
                insights,
                sharedAppName,
                setCodexFastMode,
                codexFastMode,
                workspacePath,
                secondCallback,
                secondCommand,
            )
        }
        3 -> {
            // The draft reset and the clearing of the state slot happen before the view model
            // resets its session, and the call on context with the "chat" string runs last.
            ChatViewModelHelper.resetDraft(
                owner as CoroutineScope,
                callback as DrawerState,
            )
            (state as MutableState<Any?>).value = null
            val viewModel = target as ChatViewModel
            viewModel.resetSession()
            viewModel.setSessionIdIfAbsent(null)
            (context as NavHostController).l(
                "chat",
                NavOptionsLambdas(12),
            )
            Unit
        }
        else -> {
            // The provider is invoked on each run, so the clip holds the text as it is at copy
            // time rather than at construction.
            val text = (target as () -> String).invoke()
            val clip = AnnotatedString(text)
            (state as ClipboardManager).setText(clip)
            (context as HapticHelper).performHaptic(
                UiEvent.TICK,
            )
            // The counter rises by one per copy, for example from 2 to 3, before onCopied is
            // called, so the callback sees the new count.
            val copyCount = callback as MutableIntState
            copyCount.intValue = copyCount.intValue + 1
            (owner as () -> Unit).invoke()
            Unit
        }
    }
}
