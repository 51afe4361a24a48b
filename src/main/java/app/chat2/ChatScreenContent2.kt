/*
 * Builds the chat destination each time invoke runs. It reads the session, chat, connection, tool,
 * settings and model-list states held in its fields, works out the values the layout needs, and
 * passes them with a long list of callbacks to ChatScreenLayout.ChatScreen. Every callback and
 * effect object follows one pattern: a new object is built and handed to composer.k0 when a change
 * check reports true or composer.rememberedValue() returns the Composer.Empty marker; otherwise the object P() returned
 * is reused. Many values depend on the current session's agent, capabilities and id, so a missing
 * session switches those features off instead of failing. After the layout it shows the model-list
 * status and runs an effect keyed on the model list's event.
 */
package app.chat2

import android.content.Context
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import app.actions.CombinedAction
import app.chat.ChatUiState
import app.chat.ChatViewModel
import app.chat.ChatViewModelCallback
import app.chat.LauncherCallback
import app.chat.ModelPickerActions
import app.chat.ModelPickerState
import app.chat.ModelSelectionCallback
import app.chat.ui.AppSettingsState
import app.connection.ConnectionUiState
import app.workspace.ConnectionViewModel
import app.connection.StateToggle
import app.connection.StoreAction
import app.dispatch2.ModelListState
import app.dispatch2.ProjectActionsViewModel
import app.flow.ChatCallback
import app.models.IntStateCallback
import app.models.ModelDialogState
import app.models.StatePairAction
import app.navigation.CompositeCallback
import app.navigation.ScopedCallback
import app.platform.ContextCallback
import app.provider.ProviderAuthViewModel
import app.runtime2.AntigravityControllerState
import app.runtime2.ChatScreenLayout
import app.runtime2.ClaudeCodeUiState
import app.runtime2.ModelListDialogs
import app.runtime2.SessionScopeAction
import app.session.ActiveChatSession
import app.agent.Agent
import app.session.ProviderLocation
import app.session.SessionStatus
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavHostController
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import app.compose.composeCall
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Body of the chat destination: reads the screen state, remembers the callbacks and passes
 * everything on to the chat screen layout.
 */
class ChatScreenContent2(
    sessionState: MutableState<Any?>,
    val application: AndCodeApplication,
    val chatViewModel: ChatViewModel,
    val defaultTitle: String,
    val defaultSubtitle: String,
    val providerAuthViewModel: ProviderAuthViewModel,
    chatUiState: MutableState<Any?>,
    connectionUiState: MutableState<Any?>,
    val navController: NavHostController,
    val store: ProjectActionsViewModel,
    val chatActions: Function1<Any?, Any?>,
    val appResources: ManagedActivityResultLauncher<Any?, Any?>,
    val manager: ConnectionViewModel,
    val reloadData: Function0<Any?>,
    val callback: SoftwareKeyboardController,
    val snackbarHostState: CoroutineScope,
    val hostState: DrawerState,
    val composerState: List<*>,
    composerKeys: MutableState<Any?>,
    val context: Context,
    val rootDir: File,
    val scope: CoroutineScope,
    modelListState: MutableState<Any?>,
    val sessionSyncState: MutableState<Any?>,
    val settingsSyncState: MutableState<Any?>,
    val syncFlagState: MutableState<Any?>,
    toolsState: MutableState<Any?>,
    extraItemsState: MutableState<Any?>,
    antigravityState: MutableState<Any?>,
    textState: MutableState<Any?>,
    appSettingsState: MutableState<Any?>,
    val modelDialogState: MutableState<Any?>,
    val modelsState: MutableState<Any?>,
    modelsVisibleState: MutableState<Any?>,
    val pickerSelectionState: MutableState<Any?>,
    val composerText: MutableState<Any?>,
    val pendingFiles: MutableIntState,
    val pendingItemState: MutableState<Any?>,
    val previewState: MutableState<Any?>,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    /**
     * These constructor states are kept with the type State. Wherever invoke needs to read a
     * value or pass one on, it casts them back to MutableState<Any?>, so each of them must really be an MutableState.
     */
    val sessionState: State<Any?> = sessionState
    val chatUiState: State<Any?> = chatUiState
    val connectionUiState: State<Any?> = connectionUiState
    val composerKeys: State<Any?> = composerKeys
    val modelListState: State<Any?> = modelListState
    val toolsState: State<Any?> = toolsState
    val extraItemsState: State<Any?> = extraItemsState
    val antigravityState: State<Any?> = antigravityState
    val textState: State<Any?> = textState
    val appSettingsState: State<Any?> = appSettingsState
    val modelsVisibleState: State<Any?> = modelsVisibleState

    /**
     * Only p3 is read, cast to the composer. Every remember block below uses that composer, in a
     * fixed order of a0 and P calls. The method always ends by returning Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val composer = p3 as Composer
        val composableContent = ChatScreenHelpers.composableContent
        val sessionSyncKey = sessionSyncState.value as Pair<Any?, Any?>?
        // This is null when no session is active, so the sync effect then gets a null key.
        val sessionId = (sessionState.value as ActiveChatSession?)?.id()
        composer.startReplaceGroup(-2030944769)
        // This uses the infix or, not ||. Every f and h check therefore runs on every pass.
        // Switching to || would skip the later checks whenever an earlier one is true.
        val sessionEffectChanged = composer.changed(sessionState) or composer.changedInstance(application) or composer.changedInstance(chatViewModel)
        var sessionEffect = composer.rememberedValue()
        // This marker is what P() returns when nothing has been stored yet. Each block below
        // compares against it by identity, so the first pass always builds its object.
        val empty = Composer.Empty
        // The effect is rebuilt when sessionState, application or chatViewModel changes. A change
        // to only sessionSyncState does not rebuild it. Instead, its value reaches LaunchedEffect (two keys) as a
        // key.
        if (sessionEffectChanged || sessionEffect === empty) {
            sessionEffect = SyncSessionEffect(application, chatViewModel, sessionSyncState as MutableState<Pair<String, String>?>, sessionState as State<ActiveChatSession?>)
            composer.updateRememberedValue(sessionEffect)
        }
        // Each a0 call is closed by a later q(false) or t() before the next block begins. Adding
        // or removing a block means keeping that pairing.
        composer.endReplaceGroup()
        composeCall(composer, 0) { LaunchedEffect(sessionSyncKey, sessionId, sessionEffect as suspend CoroutineScope.() -> Unit) }

        // The settings effect is keyed on three values: the settings sync value, the session id
        // and the sync flag. A change in any of them reaches LaunchedEffect (three keys). Because SyncSettingsEffect
        // does not take application, the rebuild check below leaves it out.
        val settingsSyncKey = settingsSyncState.value as Pair<Any?, Any?>?
        val settingsSessionId = (sessionState.value as ActiveChatSession?)?.id()
        val syncFlag = syncFlagState.value as Boolean
        composer.startReplaceGroup(-2030919705)
        val settingsEffectChanged = composer.changed(sessionState) or composer.changedInstance(chatViewModel)
        var settingsEffect = composer.rememberedValue()
        if (settingsEffectChanged || settingsEffect === empty) {
            settingsEffect = SyncSettingsEffect(chatViewModel, settingsSyncState as MutableState<Pair<String, String>?>, syncFlagState as MutableState<Boolean>, sessionState as State<ActiveChatSession?>)
            composer.updateRememberedValue(settingsEffect)
        }
        composer.endReplaceGroup()
        composeCall(composer, 0) { LaunchedEffect(settingsSyncKey, settingsSessionId, syncFlag, settingsEffect as suspend CoroutineScope.() -> Unit) }

        // Queued messages are only flushed while the lifecycle owner is resumed.
        composer.startReplaceGroup(-2030884898)
        // When the queue is empty, the lifecycle owner is never read and no pending-messages
        // effect is registered on this pass.
        if (!(chatUiState.value as ChatUiState).queuedMessages.isEmpty()) {
            val lifecycleOwner = composer.consume(LocalLifecycleOwner) as LifecycleOwner
            composer.startReplaceGroup(-2030879131)
            // The effect captures both the lifecycle owner and the view model, so a new owner from
            // LocalLifecycleOwner forces a new effect object.
            val ownerChanged = composer.changedInstance(lifecycleOwner) or composer.changedInstance(chatViewModel)
            var pendingEffect = composer.rememberedValue()
            if (ownerChanged || pendingEffect === empty) {
                pendingEffect = PendingMessagesEffect(lifecycleOwner, chatViewModel, null)
                composer.updateRememberedValue(pendingEffect)
            }
            composer.endReplaceGroup()
            composeCall(composer, 0) { LaunchedEffect(lifecycleOwner, pendingEffect as suspend CoroutineScope.() -> Unit) }
        }
        // This closes the group opened before the queue check. Both paths run it, so the pairing
        // holds whether or not the queue had messages.
        composer.endReplaceGroup()

        // The status flow is keyed by the session id, not by the session state object. It is
        // looked up again only when the id changes.
        val statusKey = (sessionState.value as ActiveChatSession?)?.id()
        composer.startReplaceGroup(-2030861528)
        val statusKeyChanged = composer.changed(statusKey)
        var statusFlow = composer.rememberedValue()
        if (statusKeyChanged || statusFlow === empty) {
            val current = ChatScreenHelpers.currentSession(sessionState)
            val flow = current?.statusFlow()
            // If there is no current session, or statusFlow() returns null, a flow made by
            // MutableStateFlow(null) stands in, so collectAsState always gets a flow.
            statusFlow = if (current != null && flow != null) {
                flow
            } else {
                MutableStateFlow(null)
            }
            composer.updateRememberedValue(statusFlow)
        }
        composer.endReplaceGroup()
        // sessionStatus reads this state later, casting its value to SessionStatus.
        val statusState = composeCall(composer, 0) { (statusFlow as StateFlow<Any?>).collectAsState() }

        // The dismissed flag is a new mutableStateOf(false) whenever the session id changes. Switching
        // from one session to another therefore starts with dismissed false, even if the previous
        // session had been dismissed.
        val dismissKey = ChatScreenHelpers.currentSession(sessionState)?.id()
        composer.startReplaceGroup(-2030850044)
        val dismissKeyChanged = composer.changed(dismissKey)
        var rememberedDismissed = composer.rememberedValue()
        if (dismissKeyChanged || rememberedDismissed === empty) {
            rememberedDismissed = mutableStateOf(false)
            composer.updateRememberedValue(rememberedDismissed)
        }
        val dismissedState = rememberedDismissed as MutableState<Any?>
        composer.endReplaceGroup()

        val resetKey = ChatScreenHelpers.currentSession(sessionState)?.id()
        composer.startReplaceGroup(-2030845715)
        // The reset effect is rebuilt when either the session state or the per-session dismissed
        // state changes. It is run again through LaunchedEffect whenever resetKey, the session id,
        // changes.
        val resetChanged = composer.changed(sessionState) or composer.changed(dismissedState)
        var resetEffect = composer.rememberedValue()
        if (resetChanged || resetEffect === empty) {
            resetEffect = ResetFlagEffect(sessionState as MutableState<Any?>, dismissedState, null)
            composer.updateRememberedValue(resetEffect)
        }
        composer.endReplaceGroup()
        composeCall(composer, 0) { LaunchedEffect(resetKey, resetEffect as suspend CoroutineScope.() -> Unit) }

        // The provider override wins over the chat's provider id. The key is null only when both
        // are null.
        val providerKey = ChatScreenHelpers.chatUiState(chatUiState).modelProviderOverride
            ?: ChatScreenHelpers.chatUiState(chatUiState).providerId()
        // Fetched models count only for the provider now chosen. For example, if the override is
        // "a" and the model list was loaded for "b", providerMatches is false. The picker then
        // shows the emptyList() fallback and is not marked loading.
        val providerMatches =
            providerKey != null && ((modelListState as MutableState<Any?>).value as ModelListState).providerId == providerKey
        val uiState = ChatScreenHelpers.chatUiState(chatUiState)
        val tools = toolsState as MutableState<Any?>
        val messages = ChatScreenHelpers.toolsState(tools).messages
        val attachments = ChatScreenHelpers.toolsState(tools).attachments
        val busy = ChatScreenHelpers.toolsState(tools).isBusy()
        // Title, subtitle and status each prefer the chat state's override and fall back to the
        // constructor defaults or the tools state's own status text.
        val title = ChatScreenHelpers.chatUiState(chatUiState).titleOverride ?: defaultTitle
        val subtitle = ChatScreenHelpers.chatUiState(chatUiState).subtitleOverride ?: defaultSubtitle
        val status = ChatScreenHelpers.chatUiState(chatUiState).statusOverride
            ?: ChatScreenHelpers.toolsState(tools).statusText()
        val extraItems = (extraItemsState as MutableState<Any?>).value as List<*>
        val currentSessionId = ChatScreenHelpers.currentSession(sessionState)?.id()

        val connectionState = connectionUiState as MutableState<Any?>
        // Claude Code connection data is used only while the current session's agent is
        // CLAUDE_CODE. With no session, agent() is never reached, the comparison sees null, and
        // the source becomes null.
        var permissionSource: ClaudeCodeUiState? = (connectionState.value as ConnectionUiState).claudeCode
        if (ChatScreenHelpers.currentSession(sessionState)?.agent() != Agent.CLAUDE_CODE) {
            permissionSource = null
        }
        val permissionMode = permissionSource?.permissionMode
        val capabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        // Input is blocked only when capabilities exist and say input is not supported. With no
        // session, capabilities is null and input stays enabled.
        val inputBlocked = capabilities != null && !capabilities.supportsInput()
        val inputEnabled = !inputBlocked

        // This uses the same agent gate as the permission source. When the agent is not
        // CLAUDE_CODE, the models fall back to emptyList().
        var modelSource: ClaudeCodeUiState? = (connectionState.value as ConnectionUiState).claudeCode
        if (ChatScreenHelpers.currentSession(sessionState)?.agent() != Agent.CLAUDE_CODE) {
            modelSource = null
        }
        val availableModels = modelSource?.availableModels ?: emptyList()

        var promptSource: ClaudeCodeUiState? = (connectionState.value as ConnectionUiState).claudeCode
        if (ChatScreenHelpers.currentSession(sessionState)?.agent() != Agent.CLAUDE_CODE) {
            promptSource = null
        }
        // For a Claude Code session, an explicit system prompt's text wins. Without one,
        // defaultPromptFor gets the chat's model key. Any other agent gets null.
        val promptText = if (promptSource != null) {
            val prompt = ChatScreenHelpers.chatUiState(chatUiState).systemPrompt
            if (prompt != null) prompt.text else promptSource.defaultPromptFor(ChatScreenHelpers.chatUiState(chatUiState).modelKey())
        } else {
            null
        }

        composer.startReplaceGroup(-2030698706)
        val viewModelChanged = composer.changedInstance(chatViewModel)
        var rememberedViewModelReference = composer.rememberedValue()
        if (viewModelChanged || rememberedViewModelReference === empty) {
            rememberedViewModelReference = ChatViewModelReference(chatViewModel)
            composer.updateRememberedValue(rememberedViewModelReference)
        }
        val viewModelReference = rememberedViewModelReference as KFunction<*>
        composer.endReplaceGroup()

        // Antigravity controller state is passed on only while the current session's agent is
        // ANTIGRAVITY. Otherwise the mode is null.
        var antigravity = (antigravityState as MutableState<Any?>).value as AntigravityControllerState?
        if (ChatScreenHelpers.currentSession(sessionState)?.agent() != Agent.ANTIGRAVITY) {
            antigravity = null
        }
        val antigravityMode = antigravity?.mode

        // The auth callbacks are keyed only on providerAuthViewModel. The integer passed along
        // with it chooses which object is built, and each block uses its own value.
        composer.startReplaceGroup(-2030632565)
        val authSubmitChanged = composer.changedInstance(providerAuthViewModel)
        var rememberedAuthSubmit = composer.rememberedValue()
        if (authSubmitChanged || rememberedAuthSubmit === empty) {
            rememberedAuthSubmit = BiReference(12, providerAuthViewModel)
            composer.updateRememberedValue(rememberedAuthSubmit)
        }
        val onAuthSubmit = rememberedAuthSubmit as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030630005)
        val authSelectChanged = composer.changedInstance(providerAuthViewModel)
        var rememberedAuthSelect = composer.rememberedValue()
        if (authSelectChanged || rememberedAuthSelect === empty) {
            rememberedAuthSelect = ScreenReference(16, providerAuthViewModel)
            composer.updateRememberedValue(rememberedAuthSelect)
        }
        val onAuthSelect = rememberedAuthSelect as KFunction<*>
        composer.endReplaceGroup()
        // appContainer() is called on every pass. The open action is rebuilt only when h reports
        // the returned container as changed.
        val container = application.appContainer()
        composer.startReplaceGroup(-2030627375)
        val containerChanged = composer.changedInstance(container)
        var rememberedOpenContainer = composer.rememberedValue()
        if (containerChanged || rememberedOpenContainer === empty) {
            rememberedOpenContainer = ActionReference(container, 9)
            composer.updateRememberedValue(rememberedOpenContainer)
        }
        val onOpenContainer = rememberedOpenContainer as KFunction<*>
        composer.endReplaceGroup()
        // Every callback from here to the tool section is keyed on chatViewModel alone. A new view
        // model instance replaces all of them on the next pass.
        val inputText = ChatScreenHelpers.chatUiState(chatUiState).inputText
        composer.startReplaceGroup(-2030622103)
        val inputChangeChanged = composer.changedInstance(chatViewModel)
        var rememberedInputChange = composer.rememberedValue()
        if (inputChangeChanged || rememberedInputChange === empty) {
            rememberedInputChange = ScreenReference(17, chatViewModel)
            composer.updateRememberedValue(rememberedInputChange)
        }
        val onInputChange = rememberedInputChange as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030619513)
        val sendChanged = composer.changedInstance(chatViewModel)
        var rememberedSend = composer.rememberedValue()
        if (sendChanged || rememberedSend === empty) {
            rememberedSend = ScreenReference(18, chatViewModel)
            composer.updateRememberedValue(rememberedSend)
        }
        val onSend = rememberedSend as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030614324)
        val attachChanged = composer.changedInstance(chatViewModel)
        var rememberedAttach = composer.rememberedValue()
        if (attachChanged || rememberedAttach === empty) {
            rememberedAttach = ScreenReference(19, chatViewModel)
            composer.updateRememberedValue(rememberedAttach)
        }
        val onAttach = rememberedAttach as KFunction<*>
        composer.endReplaceGroup()

        val expandedIds = ChatScreenHelpers.toolsState(tools).expandedIds
        val pinnedItems = ChatScreenHelpers.toolsState(tools).pinnedItems
        val enabledTools = ChatScreenHelpers.toolsState(tools).enabledTools
        val toolCapabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        // Enabled tools are shown only when the session's capabilities exist and toolsConfigurable
        // is true. In every other case, or when enabledTools is null, the list falls back to
        // emptySet(). For example, a session whose toolsConfigurable is false gets emptySet() even if
        // enabledTools is not empty.
        val visibleTools =
            (if (toolCapabilities == null || !toolCapabilities.toolsConfigurable) null else enabledTools) ?: emptySet()

        composer.startReplaceGroup(-2030575085)
        val authRespondChanged = composer.changedInstance(providerAuthViewModel)
        var rememberedAuthRespond = composer.rememberedValue()
        if (authRespondChanged || rememberedAuthRespond === empty) {
            rememberedAuthRespond = BiReference(13, providerAuthViewModel)
            composer.updateRememberedValue(rememberedAuthRespond)
        }
        val onAuthRespond = rememberedAuthRespond as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030571984)
        val toolToggleChanged = composer.changedInstance(chatViewModel)
        var rememberedToolToggle = composer.rememberedValue()
        if (toolToggleChanged || rememberedToolToggle === empty) {
            rememberedToolToggle = TriReference(3, chatViewModel)
            composer.updateRememberedValue(rememberedToolToggle)
        }
        val onToolToggle = rememberedToolToggle as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030569174)
        val expandChanged = composer.changedInstance(chatViewModel)
        var rememberedExpand = composer.rememberedValue()
        if (expandChanged || rememberedExpand === empty) {
            rememberedExpand = ScreenReference(20, chatViewModel)
            composer.updateRememberedValue(rememberedExpand)
        }
        val onExpand = rememberedExpand as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030566550)
        val pinChanged = composer.changedInstance(chatViewModel)
        var rememberedPin = composer.rememberedValue()
        if (pinChanged || rememberedPin === empty) {
            rememberedPin = ScreenReference(21, chatViewModel)
            composer.updateRememberedValue(rememberedPin)
        }
        val onPin = rememberedPin as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030563893)
        val unpinChanged = composer.changedInstance(chatViewModel)
        var rememberedUnpin = composer.rememberedValue()
        if (unpinChanged || rememberedUnpin === empty) {
            rememberedUnpin = ScreenReference(22, chatViewModel)
            composer.updateRememberedValue(rememberedUnpin)
        }
        val onUnpin = rememberedUnpin as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030561238)
        val copyChanged = composer.changedInstance(chatViewModel)
        var rememberedCopy = composer.rememberedValue()
        if (copyChanged || rememberedCopy === empty) {
            rememberedCopy = ScreenReference(23, chatViewModel)
            composer.updateRememberedValue(rememberedCopy)
        }
        val onCopy = rememberedCopy as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030558482)
        val retryChanged = composer.changedInstance(chatViewModel)
        var rememberedRetry = composer.rememberedValue()
        if (retryChanged || rememberedRetry === empty) {
            rememberedRetry = ScreenReference(24, chatViewModel)
            composer.updateRememberedValue(rememberedRetry)
        }
        val onRetry = rememberedRetry as KFunction<*>
        composer.endReplaceGroup()
        val canSend = ChatScreenHelpers.toolsState(tools).canSend()
        composer.startReplaceGroup(-2030552680)
        val authDismissChanged = composer.changedInstance(providerAuthViewModel)
        var rememberedAuthDismiss = composer.rememberedValue()
        if (authDismissChanged || rememberedAuthDismiss === empty) {
            rememberedAuthDismiss = ScreenReference(25, providerAuthViewModel)
            composer.updateRememberedValue(rememberedAuthDismiss)
        }
        val onAuthDismiss = rememberedAuthDismiss as KFunction<*>
        composer.endReplaceGroup()
        val text = ChatScreenHelpers.textValue(textState as MutableState<Any?>)
        val attachmentCapabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        // Attachments, like cancel further down, are treated as unsupported when there is no
        // session or no capabilities.
        val supportsAttachments = attachmentCapabilities != null && attachmentCapabilities.supportsAttachments
        val settings = appSettingsState as MutableState<Any?>
        val showToolOutput = (settings.value as AppSettingsState).showToolOutput
        val autoScroll = (settings.value as AppSettingsState).autoScroll
        composer.startReplaceGroup(-2030532465)
        val editChanged = composer.changedInstance(chatViewModel)
        var rememberedEdit = composer.rememberedValue()
        if (editChanged || rememberedEdit === empty) {
            rememberedEdit = ScreenReference(26, chatViewModel)
            composer.updateRememberedValue(rememberedEdit)
        }
        val onEdit = rememberedEdit as KFunction<*>
        composer.endReplaceGroup()
        val cancelCapabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        val supportsCancel = cancelCapabilities != null && cancelCapabilities.supportsCancel
        // hasSession, running and archived are computed separately. Running and archived are both
        // false when there is no current session.
        val hasSession = ChatScreenHelpers.currentSession(sessionState) != null
        composer.startReplaceGroup(-2030504436)
        val stopChanged = composer.changedInstance(chatViewModel)
        var rememberedStop = composer.rememberedValue()
        if (stopChanged || rememberedStop === empty) {
            rememberedStop = ActionReference(10, chatViewModel)
            composer.updateRememberedValue(rememberedStop)
        }
        val onStop = rememberedStop as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030501873)
        val reorderChanged = composer.changedInstance(chatViewModel)
        var rememberedReorder = composer.rememberedValue()
        if (reorderChanged || rememberedReorder === empty) {
            rememberedReorder = TriReference(4, chatViewModel)
            composer.updateRememberedValue(rememberedReorder)
        }
        val onReorder = rememberedReorder as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030499391)
        val clearChanged = composer.changedInstance(chatViewModel)
        var rememberedClear = composer.rememberedValue()
        if (clearChanged || rememberedClear === empty) {
            rememberedClear = ActionReference(11, chatViewModel)
            composer.updateRememberedValue(rememberedClear)
        }
        val onClear = rememberedClear as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030497111)
        val scrollTopChanged = composer.changedInstance(chatViewModel)
        var rememberedScrollTop = composer.rememberedValue()
        if (scrollTopChanged || rememberedScrollTop === empty) {
            rememberedScrollTop = ActionReference(12, chatViewModel)
            composer.updateRememberedValue(rememberedScrollTop)
        }
        val onScrollTop = rememberedScrollTop as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030494518)
        val refreshChanged = composer.changedInstance(chatViewModel)
        var rememberedRefresh = composer.rememberedValue()
        if (refreshChanged || rememberedRefresh === empty) {
            rememberedRefresh = ActionReference(13, chatViewModel)
            composer.updateRememberedValue(rememberedRefresh)
        }
        val onRefresh = rememberedRefresh as KFunction<*>
        composer.endReplaceGroup()
        // This reads the state produced from the status flow above, so it follows the session id
        // that keyed that flow.
        val status2 = sessionStatus(statusState)
        val runningSession = ChatScreenHelpers.currentSession(sessionState)
        val running = runningSession != null && runningSession.isRunning()
        val archivedSession = ChatScreenHelpers.currentSession(sessionState)
        val archived = archivedSession != null && archivedSession.isArchived()
        // This is the per-session flag remembered above. It resets to false whenever the session
        // id changes.
        val dismissed = dismissedState.value as Boolean
        val connections = (connectionState.value as ConnectionUiState).connections
        composer.startReplaceGroup(-2030453589)
        val connectionSelectChanged = composer.changedInstance(chatViewModel)
        var rememberedConnectionSelect = composer.rememberedValue()
        if (connectionSelectChanged || rememberedConnectionSelect === empty) {
            rememberedConnectionSelect = ScreenReference(27, chatViewModel)
            composer.updateRememberedValue(rememberedConnectionSelect)
        }
        val onConnectionSelect = rememberedConnectionSelect as KFunction<*>
        composer.endReplaceGroup()
        // This is the same appContainer pattern as the open-container action, with its own change
        // check and its own integer.
        val usageContainer = application.appContainer()
        composer.startReplaceGroup(-2030429928)
        val usageChanged = composer.changedInstance(usageContainer)
        var rememberedOpenUsage = composer.rememberedValue()
        if (usageChanged || rememberedOpenUsage === empty) {
            rememberedOpenUsage = ActionReference(usageContainer, 14)
            composer.updateRememberedValue(rememberedOpenUsage)
        }
        val onOpenUsage = rememberedOpenUsage as KFunction<*>
        composer.endReplaceGroup()

        val modelDialog = modelDialogState.value as ModelDialogState
        // modelsValue and pickerModels both read modelsState.value. One goes straight to the
        // layout, the other into the picker state.
        val modelsValue = modelsState.value as List<*>
        val modelsVisible = (modelsVisibleState as MutableState<Any?>).value as Boolean
        val showModelPicker = (settings.value as AppSettingsState).showModelPicker
        val pickerModels = modelsState.value as List<*>
        // The selected model falls back to the provider id when no model id is selected.
        val selectedModel = ChatScreenHelpers.chatUiState(chatUiState).selectedModelId()
            ?: ChatScreenHelpers.chatUiState(chatUiState).providerId()
        // isLocal is false when there is no session, because a null location never equals LOCAL.
        val isLocal = ChatScreenHelpers.currentSession(sessionState)?.location() == ProviderLocation.LOCAL
        val modelList = modelListState as MutableState<Any?>
        var listedModels: List<*>? = (modelList.value as ModelListState).models
        // Listed models are dropped when the model list belongs to a different provider, so the
        // picker never shows models from another provider.
        if (!providerMatches) {
            listedModels = null
        }
        val shownModels = listedModels ?: emptyList<Any?>()
        // Loading is reported only for a matching provider. This mirrors the model filtering
        // above.
        val modelsLoading = (modelList.value as ModelListState).isLoading() && providerMatches
        val pickerState = ModelPickerState(pickerModels, selectedModel, isLocal, shownModels, modelsLoading)

        // This block has no change check. It is built once, when P() returns the marker, and from
        // then on keeps the pickerSelectionState and modelDialogState it was built with.
        composer.startReplaceGroup(-2030262962)
        var rememberedSelectModel = composer.rememberedValue()
        if (rememberedSelectModel === empty) {
            rememberedSelectModel = ModelSelectionCallback(pickerSelectionState, modelDialogState, 2)
            composer.updateRememberedValue(rememberedSelectModel)
        }
        val onSelectModel = rememberedSelectModel as Function1<Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030258807)
        // The reload action captures chatUiState, the connection state, navController and
        // composerText. Only the first three are checked for changes.
        val reloadModelsChanged = composer.changed(chatUiState) or composer.changed(connectionUiState) or composer.changedInstance(navController)
        var rememberedReloadModels = composer.rememberedValue()
        if (reloadModelsChanged || rememberedReloadModels === empty) {
            rememberedReloadModels = CombinedAction(navController, chatUiState as MutableState<Any?>, connectionState, composerText, 10)
            composer.updateRememberedValue(rememberedReloadModels)
        }
        val onReloadModels = rememberedReloadModels as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030215183)
        val closeDialogChanged = composer.changedInstance(navController)
        var rememberedCloseDialog = composer.rememberedValue()
        if (closeDialogChanged || rememberedCloseDialog === empty) {
            rememberedCloseDialog = NavigatorAction(navController, modelDialogState, 1)
            composer.updateRememberedValue(rememberedCloseDialog)
        }
        val onCloseModelDialog = rememberedCloseDialog as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030205940)
        val openSettingsChanged = composer.changed(chatUiState) or composer.changedInstance(navController)
        var rememberedOpenSettings = composer.rememberedValue()
        if (openSettingsChanged || rememberedOpenSettings === empty) {
            rememberedOpenSettings = NavigatorStateAction(navController, chatUiState as MutableState<Any?>, 0)
            composer.updateRememberedValue(rememberedOpenSettings)
        }
        val onOpenModelSettings = rememberedOpenSettings as Function0<Any?>
        composer.endReplaceGroup()
        // Here a replace group with a key and its rememberedValue supplies the value compared with the marker, in place of
        // the P() call used elsewhere. Like the block at 486, this object is built only once.
        composer.startReplaceGroup(-2030194681)
        var rememberedPendingFiles = composer.rememberedValue()
        if (rememberedPendingFiles === empty) {
            rememberedPendingFiles = IntStateCallback(pendingFiles, 9)
            composer.updateRememberedValue(rememberedPendingFiles)
        }
        val onPendingFiles = rememberedPendingFiles as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030188798)
        // The fetch action captures providerKey, so it is rebuilt when the provider changes. It
        // then always fetches for the provider now chosen.
        val fetchModelsChanged = composer.changedInstance(store) or composer.changed(providerKey)
        var rememberedFetchModels = composer.rememberedValue()
        if (fetchModelsChanged || rememberedFetchModels === empty) {
            rememberedFetchModels = StoreAction(store, 16, providerKey)
            composer.updateRememberedValue(rememberedFetchModels)
        }
        val onFetchModels = rememberedFetchModels as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030185108)
        val modelSearchChanged = composer.changedInstance(store)
        var rememberedModelSearch = composer.rememberedValue()
        if (modelSearchChanged || rememberedModelSearch === empty) {
            rememberedModelSearch = ScreenReference(28, store)
            composer.updateRememberedValue(rememberedModelSearch)
        }
        val onModelSearch = rememberedModelSearch as KFunction<*>
        composer.endReplaceGroup()
        // This is the same stored object, cast from KFunction<*> to the Function1<Any?, Any?> type ModelPickerActions
        // expects.
        val modelSearch = onModelSearch as Function1<Any?, Any?>
        // The picker actions holder is built fresh on every pass. Only the callbacks it wraps are
        // reused.
        val pickerActions = ModelPickerActions(
            onSelectModel,
            onReloadModels,
            onCloseModelDialog,
            onOpenModelSettings,
            onPendingFiles,
            onFetchModels,
            modelSearch,
        )
        composer.startReplaceGroup(-2030181207)
        val modelChooseChanged = composer.changedInstance(chatViewModel)
        var rememberedModelChoose = composer.rememberedValue()
        if (modelChooseChanged || rememberedModelChoose === empty) {
            rememberedModelChoose = ScreenReference(29, chatViewModel)
            composer.updateRememberedValue(rememberedModelChoose)
        }
        val onModelChoose = rememberedModelChoose as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030178548)
        val modelResetChanged = composer.changedInstance(chatViewModel)
        var rememberedModelReset = composer.rememberedValue()
        if (modelResetChanged || rememberedModelReset === empty) {
            rememberedModelReset = ActionReference(15, chatViewModel)
            composer.updateRememberedValue(rememberedModelReset)
        }
        val onModelReset = rememberedModelReset as KFunction<*>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030669298)
        // The chat action wraps chatActions, application and the session and chat states. A change
        // to any of the four rebuilds it.
        val chatActionChanged = composer.changed(sessionState) or composer.changed(chatUiState) or
            composer.changed(chatActions) or composer.changedInstance(application)
        var rememberedChatAction = composer.rememberedValue()
        if (chatActionChanged || rememberedChatAction === empty) {
            rememberedChatAction = CompositeCallback(
                chatActions as Any,
                application as Any,
                sessionState as MutableState<Any?> as Any,
                chatUiState as MutableState<Any?> as Any,
                15,
            )
            composer.updateRememberedValue(rememberedChatAction)
        }
        val onChatAction = rememberedChatAction as Function1<Any?, Any?>
        composer.endReplaceGroup()
        val authSubmit = onAuthSubmit as Function2<Any?, Any?, Any?>
        val authSelect = onAuthSelect as Function1<Any?, Any?>
        val openContainer = onOpenContainer as Function0<Any?>
        val inputChange = onInputChange as Function1<Any?, Any?>
        val send = onSend as Function1<Any?, Any?>
        composer.startReplaceGroup(-2030617231)
        val launcherChanged = composer.changedInstance(appResources)
        var rememberedLaunch = composer.rememberedValue()
        if (launcherChanged || rememberedLaunch === empty) {
            rememberedLaunch = LauncherCallback(appResources, 4)
            composer.updateRememberedValue(rememberedLaunch)
        }
        val onLaunch = rememberedLaunch as Function0<Any?>
        composer.endReplaceGroup()
        val attach = onAttach as Function1<Any?, Any?>
        val authRespond = onAuthRespond as Function2<Any?, Any?, Any?>
        composer.startReplaceGroup(-2030779518)
        // The connection action is rebuilt when the manager changes or the chat state changes.
        val connectionChanged = composer.changedInstance(manager) or composer.changed(chatUiState)
        var rememberedConnectionAction = composer.rememberedValue()
        if (connectionChanged || rememberedConnectionAction === empty) {
            rememberedConnectionAction = ConnectionAction(manager, chatUiState as MutableState<Any?>, 2)
            composer.updateRememberedValue(rememberedConnectionAction)
        }
        val onConnectionAction = rememberedConnectionAction as Function1<Any?, Any?>
        composer.endReplaceGroup()
        val viewModelCallback = viewModelReference as Function1<Any?, Any?>
        composer.startReplaceGroup(-2030678717)
        // The application action is rebuilt when the application or the chat state changes.
        val applicationChanged = composer.changedInstance(application) or composer.changed(chatUiState)
        var rememberedApplicationAction = composer.rememberedValue()
        if (applicationChanged || rememberedApplicationAction === empty) {
            rememberedApplicationAction = ApplicationAction(application, chatUiState as MutableState<Any?>, 2)
            composer.updateRememberedValue(rememberedApplicationAction)
        }
        val onApplicationAction = rememberedApplicationAction as Function1<Any?, Any?>
        composer.endReplaceGroup()
        // The sync toggle is built once and keeps the syncFlagState it saw first. That flag is
        // also a key of the settings effect, so toggling it reaches LaunchedEffect (three keys) on the next pass.
        composer.startReplaceGroup(-2030672252)
        var rememberedSyncToggle = composer.rememberedValue()
        if (rememberedSyncToggle === empty) {
            rememberedSyncToggle = StateToggle(syncFlagState, 20)
            composer.updateRememberedValue(rememberedSyncToggle)
        }
        val onSyncToggle = rememberedSyncToggle as Function0<Any?>
        composer.endReplaceGroup()
        val toolToggle = onToolToggle as Function3<Any?, Any?, Any?, Any?>
        val expand = onExpand as Function1<Any?, Any?>
        val pin = onPin as Function1<Any?, Any?>
        val unpin = onUnpin as Function1<Any?, Any?>
        val copy = onCopy as Function1<Any?, Any?>
        val retry = onRetry as Function1<Any?, Any?>
        val authDismiss = onAuthDismiss as Function1<Any?, Any?>
        // The three pending-item objects all share pendingItemState. The integer passed with each
        // one chooses which object is built, and each block uses its own value.
        composer.startReplaceGroup(-2030539439)
        val pendingItemChanged = composer.changedInstance(chatViewModel)
        var rememberedPendingItem = composer.rememberedValue()
        if (pendingItemChanged || rememberedPendingItem === empty) {
            rememberedPendingItem = ViewModelStateCallback(chatViewModel, pendingItemState, 1)
            composer.updateRememberedValue(rememberedPendingItem)
        }
        val onPendingItem = rememberedPendingItem as Function1<Any?, Any?>
        composer.endReplaceGroup()
        val edit = onEdit as Function1<Any?, Any?>
        composer.startReplaceGroup(-2030526059)
        val pendingItemClearChanged = composer.changedInstance(chatViewModel)
        var rememberedPendingItemClear = composer.rememberedValue()
        if (pendingItemClearChanged || rememberedPendingItemClear === empty) {
            rememberedPendingItemClear = ViewModelStateAction(chatViewModel, pendingItemState, 1)
            composer.updateRememberedValue(rememberedPendingItemClear)
        }
        val onPendingItemClear = rememberedPendingItemClear as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030511715)
        val pendingItemSetChanged = composer.changedInstance(chatViewModel)
        var rememberedPendingItemSet = composer.rememberedValue()
        if (pendingItemSetChanged || rememberedPendingItemSet === empty) {
            rememberedPendingItemSet = ViewModelStateCallback(chatViewModel, pendingItemState, 2)
            composer.updateRememberedValue(rememberedPendingItemSet)
        }
        val onPendingItemSet = rememberedPendingItemSet as Function1<Any?, Any?>
        composer.endReplaceGroup()
        val stop = onStop as Function0<Any?>
        val reorder = onReorder as Function3<Any?, Any?, Any?, Any?>
        val clear = onClear as Function0<Any?>
        val scrollTop = onScrollTop as Function0<Any?>
        val refresh = onRefresh as Function0<Any?>
        // The clear, set and reset callbacks below, and the composer-keys callback, all receive
        // sessionSyncState. That is the same state whose value keys the session sync effect at the
        // top, so writing it through them reaches LaunchedEffect (two keys) on the next pass.
        composer.startReplaceGroup(-2030449143)
        val sessionSyncClearChanged = composer.changedInstance(chatViewModel)
        var rememberedSessionSyncClear = composer.rememberedValue()
        if (sessionSyncClearChanged || rememberedSessionSyncClear === empty) {
            rememberedSessionSyncClear = ViewModelStateAction(chatViewModel, sessionSyncState, 2)
            composer.updateRememberedValue(rememberedSessionSyncClear)
        }
        val onSessionSyncClear = rememberedSessionSyncClear as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030442469)
        // The two route actions differ only in their integer, and both are keyed on navController.
        val firstRouteChanged = composer.changedInstance(navController)
        var rememberedFirstRoute = composer.rememberedValue()
        if (firstRouteChanged || rememberedFirstRoute === empty) {
            rememberedFirstRoute = NavigatorRoute(navController, 7)
            composer.updateRememberedValue(rememberedFirstRoute)
        }
        val onFirstRoute = rememberedFirstRoute as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030436193)
        val secondRouteChanged = composer.changedInstance(navController)
        var rememberedSecondRoute = composer.rememberedValue()
        if (secondRouteChanged || rememberedSecondRoute === empty) {
            rememberedSecondRoute = NavigatorRoute(navController, 8)
            composer.updateRememberedValue(rememberedSecondRoute)
        }
        val onSecondRoute = rememberedSecondRoute as Function0<Any?>
        composer.endReplaceGroup()
        val openUsage = onOpenUsage as Function0<Any?>
        composer.startReplaceGroup(-2030649044)
        // The session route action captures the session state, and is rebuilt when it or
        // navController changes.
        val sessionRouteChanged = composer.changed(sessionState) or composer.changedInstance(navController)
        var rememberedSessionRoute = composer.rememberedValue()
        if (sessionRouteChanged || rememberedSessionRoute === empty) {
            rememberedSessionRoute = NavigatorStateAction(navController, sessionState as MutableState<Any?>, 1)
            composer.updateRememberedValue(rememberedSessionRoute)
        }
        val onSessionRoute = rememberedSessionRoute as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030426863)
        // The host action depends on four inputs: application, callback, snackbarHostState and
        // hostState. Two are checked with f and two with h.
        val hostActionChanged = composer.changedInstance(application) or composer.changed(callback) or
            composer.changedInstance(snackbarHostState) or composer.changed(hostState)
        var rememberedHostAction = composer.rememberedValue()
        if (hostActionChanged || rememberedHostAction === empty) {
            rememberedHostAction = CombinedAction(application, callback, snackbarHostState, hostState, 11)
            composer.updateRememberedValue(rememberedHostAction)
        }
        val onHostAction = rememberedHostAction as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030417323)
        // The composer-keys callback captures composerKeys, application, chatViewModel and
        // sessionSyncState. Only the first three are checked for changes.
        val composerKeysChanged = composer.changed(composerKeys) or composer.changedInstance(application) or composer.changedInstance(chatViewModel)
        var rememberedComposerKeys = composer.rememberedValue()
        if (composerKeysChanged || rememberedComposerKeys === empty) {
            rememberedComposerKeys = CompositeCallback(
                application as Any,
                chatViewModel as Any,
                composerKeys as MutableState<Any?> as Any,
                sessionSyncState,
                13,
            )
            composer.updateRememberedValue(rememberedComposerKeys)
        }
        val onComposerKeys = rememberedComposerKeys as Function1<Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030387497)
        val sessionSyncSetChanged = composer.changedInstance(chatViewModel)
        var rememberedSessionSyncSet = composer.rememberedValue()
        if (sessionSyncSetChanged || rememberedSessionSyncSet === empty) {
            rememberedSessionSyncSet = ViewModelStateCallback(chatViewModel, sessionSyncState, 0)
            composer.updateRememberedValue(rememberedSessionSyncSet)
        }
        val onSessionSyncSet = rememberedSessionSyncSet as Function1<Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030380144)
        val sessionSyncResetChanged = composer.changedInstance(chatViewModel)
        var rememberedSessionSyncReset = composer.rememberedValue()
        if (sessionSyncResetChanged || rememberedSessionSyncReset === empty) {
            rememberedSessionSyncReset = ViewModelStateAction(chatViewModel, sessionSyncState, 0)
            composer.updateRememberedValue(rememberedSessionSyncReset)
        }
        val onSessionSyncReset = rememberedSessionSyncReset as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030373507)
        // The context action is rebuilt only when the Context instance changes.
        val contextChanged = composer.changedInstance(context)
        var rememberedContextAction = composer.rememberedValue()
        if (contextChanged || rememberedContextAction === empty) {
            rememberedContextAction = ContextCallback(context, 9)
            composer.updateRememberedValue(rememberedContextAction)
        }
        val onContextAction = rememberedContextAction as Function1<Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030356343)
        val applicationCallbackChanged = composer.changedInstance(application)
        var rememberedApplicationCallback = composer.rememberedValue()
        if (applicationCallbackChanged || rememberedApplicationCallback === empty) {
            rememberedApplicationCallback = ApplicationCallback(application, 11)
            composer.updateRememberedValue(rememberedApplicationCallback)
        }
        val onApplicationCallback = rememberedApplicationCallback as Function0<Any?>
        composer.endReplaceGroup()
        // The picker-select, dialog-open and dialog-close objects are each built once. They share
        // modelDialogState with the model-selection and close-dialog actions above, so all of them
        // act on the same dialog state.
        composer.startReplaceGroup(-2030352690)
        var rememberedPickerSelect = composer.rememberedValue()
        if (rememberedPickerSelect === empty) {
            rememberedPickerSelect = ModelSelectionCallback(pickerSelectionState, modelDialogState, 3)
            composer.updateRememberedValue(rememberedPickerSelect)
        }
        val onPickerSelect = rememberedPickerSelect as Function1<Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030349912)
        var rememberedDialogOpen = composer.rememberedValue()
        if (rememberedDialogOpen === empty) {
            rememberedDialogOpen = StateToggle(modelDialogState, 18)
            composer.updateRememberedValue(rememberedDialogOpen)
        }
        val onDialogOpen = rememberedDialogOpen as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030347131)
        var rememberedDialogClose = composer.rememberedValue()
        if (rememberedDialogClose === empty) {
            rememberedDialogClose = StateToggle(modelDialogState, 19)
            composer.updateRememberedValue(rememberedDialogClose)
        }
        val onDialogClose = rememberedDialogClose as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030336814)
        // The preview callback captures previewState and modelDialogState as well. Only context
        // and navController are checked for changes.
        val previewChanged = composer.changedInstance(context) or composer.changedInstance(navController)
        var rememberedPreview = composer.rememberedValue()
        if (previewChanged || rememberedPreview === empty) {
            rememberedPreview = CompositeCallback(context, navController, previewState, modelDialogState, 14)
            composer.updateRememberedValue(rememberedPreview)
        }
        val onPreview = rememberedPreview as Function1<Any?, Any?>
        composer.endReplaceGroup()
        // The preview-close action is built once and works on the same previewState and
        // modelDialogState pair as the preview callback.
        composer.startReplaceGroup(-2030305023)
        var rememberedPreviewClose = composer.rememberedValue()
        if (rememberedPreviewClose === empty) {
            rememberedPreviewClose = StatePairAction(previewState, modelDialogState, 4)
            composer.updateRememberedValue(rememberedPreviewClose)
        }
        val onPreviewClose = rememberedPreviewClose as Function0<Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030610984)
        // The import callback is tied to the coroutine scope, the context and the view model, and
        // is rebuilt when any of them changes.
        val importChanged = composer.changedInstance(scope) or composer.changedInstance(context) or composer.changedInstance(chatViewModel)
        var rememberedImport = composer.rememberedValue()
        if (importChanged || rememberedImport === empty) {
            rememberedImport = ScopedCallback(scope, context, chatViewModel, 17)
            composer.updateRememberedValue(rememberedImport)
        }
        val onImport = rememberedImport as Function1<Any?, Any?>
        composer.endReplaceGroup()
        val modelChoose = onModelChoose as Function1<Any?, Any?>
        val modelReset = onModelReset as Function0<Any?>
        composer.startReplaceGroup(-2030175994)
        val viewModelCallbackChanged = composer.changedInstance(chatViewModel)
        var rememberedViewModelCallback = composer.rememberedValue()
        if (viewModelCallbackChanged || rememberedViewModelCallback === empty) {
            rememberedViewModelCallback = ChatViewModelCallback(chatViewModel, 1)
            composer.updateRememberedValue(rememberedViewModelCallback)
        }
        val onViewModelCallback = rememberedViewModelCallback as Function1<Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030172628)
        val chatCallbackChanged = composer.changedInstance(chatViewModel)
        var rememberedChatCallback = composer.rememberedValue()
        if (chatCallbackChanged || rememberedChatCallback === empty) {
            rememberedChatCallback = ChatCallback(1, chatViewModel)
            composer.updateRememberedValue(rememberedChatCallback)
        }
        val onChatCallback = rememberedChatCallback as Function2<Any?, Any?, Any?>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-2030480281)
        // This action captures the dismissed state. That state is new for every session id, so the
        // action is rebuilt whenever the session changes.
        val sessionScopeChanged = composer.changed(sessionState) or composer.changed(dismissedState) or composer.changedInstance(scope)
        var rememberedSessionScope = composer.rememberedValue()
        if (sessionScopeChanged || rememberedSessionScope === empty) {
            rememberedSessionScope = SessionScopeAction(scope, sessionState as MutableState<Any?>, dismissedState, 3)
            composer.updateRememberedValue(rememberedSessionScope)
        }
        val onSessionScope = rememberedSessionScope as Function0<Any?>
        composer.endReplaceGroup()
        val connectionSelect = onConnectionSelect as Function1<Any?, Any?>
        // Every value is passed by position, and many neighbouring parameters share the types
        // Function1<Any?, Any?> or Function0. Swapping two of them would still compile but would wire the wrong
        // action. The order must match ChatScreen's parameter list exactly, and the trailing
        // integers must stay as they are.
        // The screen takes the height that the model-list status below it leaves.
        composeCall(composer, 0) { Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
        ChatScreenLayout.ChatScreen(
            uiState, messages, attachments, title, subtitle, status, extraItems, currentSessionId, onChatAction,
            authSubmit, authSelect, openContainer, busy, inputText, inputChange, send, null, onLaunch, attach,
            expandedIds, pinnedItems, visibleTools, authRespond, permissionMode, onConnectionAction, availableModels,
            promptText, viewModelCallback, antigravityMode, onApplicationAction, onSyncToggle, toolToggle, expand,
            pin, unpin, copy, retry, canSend, inputEnabled, authDismiss, text, supportsAttachments, showToolOutput,
            autoScroll, onPendingItem, edit, supportsCancel, onPendingItemClear, hasSession, onPendingItemSet, stop,
            reorder, clear, scrollTop, refresh, reloadData, onSessionSyncClear, onFirstRoute, onSecondRoute,
            openUsage, onSessionRoute, onHostAction, composerState, onComposerKeys, onSessionSyncSet,
            onSessionSyncReset, null, onContextAction, modelDialog, modelsValue, modelsVisible, rootDir,
            showModelPicker, onApplicationCallback, onPickerSelect, onDialogOpen, onDialogClose, onPreview,
            onPreviewClose, pickerState, pickerActions, onImport, modelChoose, modelReset, onViewModelCallback,
            onChatCallback, status2, running, archived, dismissed, onSessionScope, connections, connectionSelect,
            composer, 0, 0, 0, 6, 0, 0, 0, 102457344, 0, 0, 65536, 0, 16,
        )
        }
        // The model-list status is shown after the screen, using the same model-list value and
        // store that feed the picker.
        ModelListDialogs.ModelListStatus(modelList.value as ModelListState, store, composer, 0)
        } }
        // The event value is the key for the effect below, so the effect runs again each time the
        // model list reports a new event.
        val modelEvent = (modelList.value as ModelListState).event
        composer.startReplaceGroup(-2030163027)
        // ModelEventEffect captures the store, navController and the model list state, and is
        // rebuilt when any of them changes.
        val modelEventChanged = composer.changed(modelListState) or composer.changedInstance(store) or composer.changedInstance(navController)
        var rememberedModelEvent = composer.rememberedValue()
        if (modelEventChanged || rememberedModelEvent === empty) {
            rememberedModelEvent = ModelEventEffect(store, navController, modelList, null)
            composer.updateRememberedValue(rememberedModelEvent)
        }
        composer.endReplaceGroup()
        composeCall(composer, 0) { LaunchedEffect(modelEvent, rememberedModelEvent as suspend CoroutineScope.() -> Unit) }
        return Unit
    }

    companion object {
        @JvmStatic
        fun setFlag(state: MutableState<Any?>, value: Boolean) {
            state.value = value
        }

        @JvmStatic
        fun sessionStatus(state: State<Any?>): SessionStatus? {
            return state.value as SessionStatus?
        }
    }
}
