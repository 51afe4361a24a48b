/*
 * Builds the chat destination each time invoke runs. It reads the session, chat, connection, tool,
 * settings and model-list states held in its fields, works out the values the layout needs, and
 * passes them with a long list of callbacks to ChatScreenLayout.ChatScreen. Every callback and
 * effect object follows one pattern: a new object is built and handed to composer.k0 when a change
 * check reports true or composer.P() returns the S.m_2.a marker; otherwise the object P() returned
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

/**
 * Body of the chat destination: reads the screen state, remembers the callbacks and passes
 * everything on to the chat screen layout.
 */
class ChatScreenContent2(
    sessionState: S.Z_2,
    val application: AndCodeApplication,
    val chatViewModel: ChatViewModel,
    val defaultTitle: String,
    val defaultSubtitle: String,
    val providerAuthViewModel: ProviderAuthViewModel,
    chatUiState: S.Z_2,
    connectionUiState: S.Z_2,
    val navController: F1.I_2,
    val store: ProjectActionsViewModel,
    val chatActions: O3.c_2,
    val appResources: d.h_2,
    val manager: ConnectionViewModel,
    val reloadData: O3.a_2,
    val callback: E0.h1,
    val snackbarHostState: Z3.B_2,
    val hostState: P.Y1_2,
    val composerState: List<*>,
    composerKeys: S.Z_2,
    val context: Context,
    val rootDir: File,
    val scope: Z3.B_2,
    modelListState: S.Z_2,
    val sessionSyncState: S.Z_2,
    val settingsSyncState: S.Z_2,
    val syncFlagState: S.Z_2,
    toolsState: S.Z_2,
    extraItemsState: S.Z_2,
    antigravityState: S.Z_2,
    textState: S.Z_2,
    appSettingsState: S.Z_2,
    val modelDialogState: S.Z_2,
    val modelsState: S.Z_2,
    modelsVisibleState: S.Z_2,
    val pickerSelectionState: S.Z_2,
    val composerText: S.Z_2,
    val pendingFiles: S.e0_2,
    val pendingItemState: S.Z_2,
    val previewState: S.Z_2,
) : O3.g_2<Any?, Any?, Any?, Any?, Any?> {
    /**
     * These constructor states are kept with the type S.V0_2. Wherever invoke needs to read a
     * value or pass one on, it casts them back to S.Z_2, so each of them must really be an S.Z_2.
     */
    val sessionState: S.V0_2 = sessionState
    val chatUiState: S.V0_2 = chatUiState
    val connectionUiState: S.V0_2 = connectionUiState
    val composerKeys: S.V0_2 = composerKeys
    val modelListState: S.V0_2 = modelListState
    val toolsState: S.V0_2 = toolsState
    val extraItemsState: S.V0_2 = extraItemsState
    val antigravityState: S.V0_2 = antigravityState
    val textState: S.V0_2 = textState
    val appSettingsState: S.V0_2 = appSettingsState
    val modelsVisibleState: S.V0_2 = modelsVisibleState

    /**
     * Only p3 is read, cast to the composer. Every remember block below uses that composer, in a
     * fixed order of a0 and P calls. The method always ends by returning A3.A_2.a.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val composer = p3 as S.r_2
        val composableContent = ChatScreenHelpers.composableContent
        val sessionSyncKey = sessionSyncState.value as A3.j
        // This is null when no session is active, so the sync effect then gets a null key.
        val sessionId = (sessionState.value as ActiveChatSession?)?.id()
        composer.a0(-2030944769)
        // This uses the infix or, not ||. Every f and h check therefore runs on every pass.
        // Switching to || would skip the later checks whenever an earlier one is true.
        val sessionEffectChanged = composer.f(sessionState) or composer.h(application) or composer.h(chatViewModel)
        var sessionEffect = composer.P()
        // This marker is what P() returns when nothing has been stored yet. Each block below
        // compares against it by identity, so the first pass always builds its object.
        val empty = S.m_2.a
        // The effect is rebuilt when sessionState, application or chatViewModel changes. A change
        // to only sessionSyncState does not rebuild it. Instead, its value reaches S.d_2.h as a
        // key.
        if (sessionEffectChanged || sessionEffect === empty) {
            sessionEffect = SyncSessionEffect(application, chatViewModel, sessionSyncState, sessionState as S.Z_2, null)
            composer.k0(sessionEffect)
        }
        // Each a0 call is closed by a later q(false) or t() before the next block begins. Adding
        // or removing a block means keeping that pairing.
        composer.q(false)
        S.d_2.h(sessionSyncKey, sessionId, sessionEffect as O3.e_2, composer)

        // The settings effect is keyed on three values: the settings sync value, the session id
        // and the sync flag. A change in any of them reaches S.d_2.g. Because SyncSettingsEffect
        // does not take application, the rebuild check below leaves it out.
        val settingsSyncKey = settingsSyncState.value as A3.j
        val settingsSessionId = (sessionState.value as ActiveChatSession?)?.id()
        val syncFlag = syncFlagState.value as Boolean
        composer.a0(-2030919705)
        val settingsEffectChanged = composer.f(sessionState) or composer.h(chatViewModel)
        var settingsEffect = composer.P()
        if (settingsEffectChanged || settingsEffect === empty) {
            settingsEffect = SyncSettingsEffect(chatViewModel, settingsSyncState, syncFlagState, sessionState as S.Z_2, null)
            composer.k0(settingsEffect)
        }
        composer.q(false)
        S.d_2.g(settingsSyncKey, settingsSessionId, syncFlag, settingsEffect as O3.e_2, composer)

        // Queued messages are only flushed while the lifecycle owner is resumed.
        composer.a0(-2030884898)
        // When the queue is empty, the lifecycle owner is never read and no pending-messages
        // effect is registered on this pass.
        if (!(chatUiState.value as ChatUiState).queuedMessages.isEmpty()) {
            val lifecycleOwner = composer.k(LocalLifecycleOwner) as LifecycleOwner
            composer.a0(-2030879131)
            // The effect captures both the lifecycle owner and the view model, so a new owner from
            // LocalLifecycleOwner forces a new effect object.
            val ownerChanged = composer.h(lifecycleOwner) or composer.h(chatViewModel)
            var pendingEffect = composer.P()
            if (ownerChanged || pendingEffect === empty) {
                pendingEffect = PendingMessagesEffect(lifecycleOwner, chatViewModel, null)
                composer.k0(pendingEffect)
            }
            composer.q(false)
            S.d_2.f(pendingEffect as O3.e_2, composer, lifecycleOwner)
        }
        // This closes the group opened before the queue check. Both paths run it, so the pairing
        // holds whether or not the queue had messages.
        composer.q(false)

        // The status flow is keyed by the session id, not by the session state object. It is
        // looked up again only when the id changes.
        val statusKey = (sessionState.value as ActiveChatSession?)?.id()
        composer.a0(-2030861528)
        val statusKeyChanged = composer.f(statusKey)
        var statusFlow = composer.P()
        if (statusKeyChanged || statusFlow === empty) {
            val current = ChatScreenHelpers.currentSession(sessionState)
            val flow = current?.statusFlow()
            // If there is no current session, or statusFlow() returns null, a flow made by
            // c4.l_2.b(null) stands in, so S.d_2.z always gets a flow.
            statusFlow = if (current != null && flow != null) {
                flow
            } else {
                c4.l_2.b(null)
            }
            composer.k0(statusFlow)
        }
        composer.t()
        // sessionStatus reads this state later, casting its value to SessionStatus.
        val statusState = S.d_2.z(statusFlow as c4.a0_2, composer)

        // The dismissed flag is a new S.d_2.T(false) whenever the session id changes. Switching
        // from one session to another therefore starts with dismissed false, even if the previous
        // session had been dismissed.
        val dismissKey = ChatScreenHelpers.currentSession(sessionState)?.id()
        composer.a0(-2030850044)
        val dismissKeyChanged = composer.f(dismissKey)
        var rememberedDismissed = composer.P()
        if (dismissKeyChanged || rememberedDismissed === empty) {
            rememberedDismissed = S.d_2.T(false)
            composer.k0(rememberedDismissed)
        }
        val dismissedState = rememberedDismissed as S.Z_2
        composer.t()

        val resetKey = ChatScreenHelpers.currentSession(sessionState)?.id()
        composer.a0(-2030845715)
        // The reset effect is rebuilt when either the session state or the per-session dismissed
        // state changes. It is run again through S.d_2.f whenever resetKey, the session id,
        // changes.
        val resetChanged = composer.f(sessionState) or composer.f(dismissedState)
        var resetEffect = composer.P()
        if (resetChanged || resetEffect === empty) {
            resetEffect = ResetFlagEffect(sessionState as S.Z_2, dismissedState, null)
            composer.k0(resetEffect)
        }
        composer.t()
        S.d_2.f(resetEffect as O3.e_2, composer, resetKey)

        // The provider override wins over the chat's provider id. The key is null only when both
        // are null.
        val providerKey = ChatScreenHelpers.chatUiState(chatUiState).modelProviderOverride
            ?: ChatScreenHelpers.chatUiState(chatUiState).providerId()
        // Fetched models count only for the provider now chosen. For example, if the override is
        // "a" and the model list was loaded for "b", providerMatches is false. The picker then
        // shows the B3.w_2.h fallback and is not marked loading.
        val providerMatches =
            providerKey != null && ((modelListState as S.Z_2).value as ModelListState).providerId == providerKey
        val uiState = ChatScreenHelpers.chatUiState(chatUiState)
        val tools = toolsState as S.Z_2
        val messages = ChatScreenHelpers.toolsState(tools).messages
        val attachments = ChatScreenHelpers.toolsState(tools).attachments
        val busy = ChatScreenHelpers.toolsState(tools).isBusy()
        // Title, subtitle and status each prefer the chat state's override and fall back to the
        // constructor defaults or the tools state's own status text.
        val title = ChatScreenHelpers.chatUiState(chatUiState).titleOverride ?: defaultTitle
        val subtitle = ChatScreenHelpers.chatUiState(chatUiState).subtitleOverride ?: defaultSubtitle
        val status = ChatScreenHelpers.chatUiState(chatUiState).statusOverride
            ?: ChatScreenHelpers.toolsState(tools).statusText()
        val extraItems = (extraItemsState as S.Z_2).value as List<*>
        val currentSessionId = ChatScreenHelpers.currentSession(sessionState)?.id()

        val connectionState = connectionUiState as S.Z_2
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
        // CLAUDE_CODE, the models fall back to B3.w_2.h.
        var modelSource: ClaudeCodeUiState? = (connectionState.value as ConnectionUiState).claudeCode
        if (ChatScreenHelpers.currentSession(sessionState)?.agent() != Agent.CLAUDE_CODE) {
            modelSource = null
        }
        val availableModels = modelSource?.availableModels ?: B3.w_2.h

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

        composer.a0(-2030698706)
        val viewModelChanged = composer.h(chatViewModel)
        var rememberedViewModelReference = composer.P()
        if (viewModelChanged || rememberedViewModelReference === empty) {
            rememberedViewModelReference = ChatViewModelReference(chatViewModel)
            composer.k0(rememberedViewModelReference)
        }
        val viewModelReference = rememberedViewModelReference as U3.e_2
        composer.t()

        // Antigravity controller state is passed on only while the current session's agent is
        // ANTIGRAVITY. Otherwise the mode is null.
        var antigravity = (antigravityState as S.Z_2).value as AntigravityControllerState?
        if (ChatScreenHelpers.currentSession(sessionState)?.agent() != Agent.ANTIGRAVITY) {
            antigravity = null
        }
        val antigravityMode = antigravity?.mode

        // The auth callbacks are keyed only on providerAuthViewModel. The integer passed along
        // with it chooses which object is built, and each block uses its own value.
        composer.a0(-2030632565)
        val authSubmitChanged = composer.h(providerAuthViewModel)
        var rememberedAuthSubmit = composer.P()
        if (authSubmitChanged || rememberedAuthSubmit === empty) {
            rememberedAuthSubmit = E0.t_2(12, providerAuthViewModel)
            composer.k0(rememberedAuthSubmit)
        }
        val onAuthSubmit = rememberedAuthSubmit as U3.e_2
        composer.t()
        composer.a0(-2030630005)
        val authSelectChanged = composer.h(providerAuthViewModel)
        var rememberedAuthSelect = composer.P()
        if (authSelectChanged || rememberedAuthSelect === empty) {
            rememberedAuthSelect = ScreenReference(16, providerAuthViewModel)
            composer.k0(rememberedAuthSelect)
        }
        val onAuthSelect = rememberedAuthSelect as U3.e_2
        composer.t()
        // appContainer() is called on every pass. The open action is rebuilt only when h reports
        // the returned container as changed.
        val container = application.appContainer()
        composer.a0(-2030627375)
        val containerChanged = composer.h(container)
        var rememberedOpenContainer = composer.P()
        if (containerChanged || rememberedOpenContainer === empty) {
            rememberedOpenContainer = ActionReference(container, 9)
            composer.k0(rememberedOpenContainer)
        }
        val onOpenContainer = rememberedOpenContainer as U3.e_2
        composer.t()
        // Every callback from here to the tool section is keyed on chatViewModel alone. A new view
        // model instance replaces all of them on the next pass.
        val inputText = ChatScreenHelpers.chatUiState(chatUiState).inputText
        composer.a0(-2030622103)
        val inputChangeChanged = composer.h(chatViewModel)
        var rememberedInputChange = composer.P()
        if (inputChangeChanged || rememberedInputChange === empty) {
            rememberedInputChange = ScreenReference(17, chatViewModel)
            composer.k0(rememberedInputChange)
        }
        val onInputChange = rememberedInputChange as U3.e_2
        composer.t()
        composer.a0(-2030619513)
        val sendChanged = composer.h(chatViewModel)
        var rememberedSend = composer.P()
        if (sendChanged || rememberedSend === empty) {
            rememberedSend = ScreenReference(18, chatViewModel)
            composer.k0(rememberedSend)
        }
        val onSend = rememberedSend as U3.e_2
        composer.t()
        composer.a0(-2030614324)
        val attachChanged = composer.h(chatViewModel)
        var rememberedAttach = composer.P()
        if (attachChanged || rememberedAttach === empty) {
            rememberedAttach = ScreenReference(19, chatViewModel)
            composer.k0(rememberedAttach)
        }
        val onAttach = rememberedAttach as U3.e_2
        composer.t()

        val expandedIds = ChatScreenHelpers.toolsState(tools).expandedIds
        val pinnedItems = ChatScreenHelpers.toolsState(tools).pinnedItems
        val enabledTools = ChatScreenHelpers.toolsState(tools).enabledTools
        val toolCapabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        // Enabled tools are shown only when the session's capabilities exist and toolsConfigurable
        // is true. In every other case, or when enabledTools is null, the list falls back to
        // B3.y_2.h. For example, a session whose toolsConfigurable is false gets B3.y_2.h even if
        // enabledTools is not empty.
        val visibleTools =
            (if (toolCapabilities == null || !toolCapabilities.toolsConfigurable) null else enabledTools) ?: B3.y_2.h

        composer.a0(-2030575085)
        val authRespondChanged = composer.h(providerAuthViewModel)
        var rememberedAuthRespond = composer.P()
        if (authRespondChanged || rememberedAuthRespond === empty) {
            rememberedAuthRespond = E0.t_2(13, providerAuthViewModel)
            composer.k0(rememberedAuthRespond)
        }
        val onAuthRespond = rememberedAuthRespond as U3.e_2
        composer.t()
        composer.a0(-2030571984)
        val toolToggleChanged = composer.h(chatViewModel)
        var rememberedToolToggle = composer.P()
        if (toolToggleChanged || rememberedToolToggle === empty) {
            rememberedToolToggle = E0.r_2(3, chatViewModel)
            composer.k0(rememberedToolToggle)
        }
        val onToolToggle = rememberedToolToggle as U3.e_2
        composer.t()
        composer.a0(-2030569174)
        val expandChanged = composer.h(chatViewModel)
        var rememberedExpand = composer.P()
        if (expandChanged || rememberedExpand === empty) {
            rememberedExpand = ScreenReference(20, chatViewModel)
            composer.k0(rememberedExpand)
        }
        val onExpand = rememberedExpand as U3.e_2
        composer.t()
        composer.a0(-2030566550)
        val pinChanged = composer.h(chatViewModel)
        var rememberedPin = composer.P()
        if (pinChanged || rememberedPin === empty) {
            rememberedPin = ScreenReference(21, chatViewModel)
            composer.k0(rememberedPin)
        }
        val onPin = rememberedPin as U3.e_2
        composer.t()
        composer.a0(-2030563893)
        val unpinChanged = composer.h(chatViewModel)
        var rememberedUnpin = composer.P()
        if (unpinChanged || rememberedUnpin === empty) {
            rememberedUnpin = ScreenReference(22, chatViewModel)
            composer.k0(rememberedUnpin)
        }
        val onUnpin = rememberedUnpin as U3.e_2
        composer.t()
        composer.a0(-2030561238)
        val copyChanged = composer.h(chatViewModel)
        var rememberedCopy = composer.P()
        if (copyChanged || rememberedCopy === empty) {
            rememberedCopy = ScreenReference(23, chatViewModel)
            composer.k0(rememberedCopy)
        }
        val onCopy = rememberedCopy as U3.e_2
        composer.t()
        composer.a0(-2030558482)
        val retryChanged = composer.h(chatViewModel)
        var rememberedRetry = composer.P()
        if (retryChanged || rememberedRetry === empty) {
            rememberedRetry = ScreenReference(24, chatViewModel)
            composer.k0(rememberedRetry)
        }
        val onRetry = rememberedRetry as U3.e_2
        composer.t()
        val canSend = ChatScreenHelpers.toolsState(tools).canSend()
        composer.a0(-2030552680)
        val authDismissChanged = composer.h(providerAuthViewModel)
        var rememberedAuthDismiss = composer.P()
        if (authDismissChanged || rememberedAuthDismiss === empty) {
            rememberedAuthDismiss = ScreenReference(25, providerAuthViewModel)
            composer.k0(rememberedAuthDismiss)
        }
        val onAuthDismiss = rememberedAuthDismiss as U3.e_2
        composer.t()
        val text = ChatScreenHelpers.textValue(textState as S.Z_2)
        val attachmentCapabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        // Attachments, like cancel further down, are treated as unsupported when there is no
        // session or no capabilities.
        val supportsAttachments = attachmentCapabilities != null && attachmentCapabilities.supportsAttachments
        val settings = appSettingsState as S.Z_2
        val showToolOutput = (settings.value as AppSettingsState).showToolOutput
        val autoScroll = (settings.value as AppSettingsState).autoScroll
        composer.a0(-2030532465)
        val editChanged = composer.h(chatViewModel)
        var rememberedEdit = composer.P()
        if (editChanged || rememberedEdit === empty) {
            rememberedEdit = ScreenReference(26, chatViewModel)
            composer.k0(rememberedEdit)
        }
        val onEdit = rememberedEdit as U3.e_2
        composer.t()
        val cancelCapabilities = ChatScreenHelpers.currentSession(sessionState)?.capabilities()
        val supportsCancel = cancelCapabilities != null && cancelCapabilities.supportsCancel
        // hasSession, running and archived are computed separately. Running and archived are both
        // false when there is no current session.
        val hasSession = ChatScreenHelpers.currentSession(sessionState) != null
        composer.a0(-2030504436)
        val stopChanged = composer.h(chatViewModel)
        var rememberedStop = composer.P()
        if (stopChanged || rememberedStop === empty) {
            rememberedStop = ActionReference(10, chatViewModel)
            composer.k0(rememberedStop)
        }
        val onStop = rememberedStop as U3.e_2
        composer.t()
        composer.a0(-2030501873)
        val reorderChanged = composer.h(chatViewModel)
        var rememberedReorder = composer.P()
        if (reorderChanged || rememberedReorder === empty) {
            rememberedReorder = E0.r_2(4, chatViewModel)
            composer.k0(rememberedReorder)
        }
        val onReorder = rememberedReorder as U3.e_2
        composer.t()
        composer.a0(-2030499391)
        val clearChanged = composer.h(chatViewModel)
        var rememberedClear = composer.P()
        if (clearChanged || rememberedClear === empty) {
            rememberedClear = ActionReference(11, chatViewModel)
            composer.k0(rememberedClear)
        }
        val onClear = rememberedClear as U3.e_2
        composer.t()
        composer.a0(-2030497111)
        val scrollTopChanged = composer.h(chatViewModel)
        var rememberedScrollTop = composer.P()
        if (scrollTopChanged || rememberedScrollTop === empty) {
            rememberedScrollTop = ActionReference(12, chatViewModel)
            composer.k0(rememberedScrollTop)
        }
        val onScrollTop = rememberedScrollTop as U3.e_2
        composer.t()
        composer.a0(-2030494518)
        val refreshChanged = composer.h(chatViewModel)
        var rememberedRefresh = composer.P()
        if (refreshChanged || rememberedRefresh === empty) {
            rememberedRefresh = ActionReference(13, chatViewModel)
            composer.k0(rememberedRefresh)
        }
        val onRefresh = rememberedRefresh as U3.e_2
        composer.t()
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
        composer.a0(-2030453589)
        val connectionSelectChanged = composer.h(chatViewModel)
        var rememberedConnectionSelect = composer.P()
        if (connectionSelectChanged || rememberedConnectionSelect === empty) {
            rememberedConnectionSelect = ScreenReference(27, chatViewModel)
            composer.k0(rememberedConnectionSelect)
        }
        val onConnectionSelect = rememberedConnectionSelect as U3.e_2
        composer.t()
        // This is the same appContainer pattern as the open-container action, with its own change
        // check and its own integer.
        val usageContainer = application.appContainer()
        composer.a0(-2030429928)
        val usageChanged = composer.h(usageContainer)
        var rememberedOpenUsage = composer.P()
        if (usageChanged || rememberedOpenUsage === empty) {
            rememberedOpenUsage = ActionReference(usageContainer, 14)
            composer.k0(rememberedOpenUsage)
        }
        val onOpenUsage = rememberedOpenUsage as U3.e_2
        composer.t()

        val modelDialog = modelDialogState.value as ModelDialogState
        // modelsValue and pickerModels both read modelsState.value. One goes straight to the
        // layout, the other into the picker state.
        val modelsValue = modelsState.value as List<*>
        val modelsVisible = (modelsVisibleState as S.Z_2).value as Boolean
        val showModelPicker = (settings.value as AppSettingsState).showModelPicker
        val pickerModels = modelsState.value as List<*>
        // The selected model falls back to the provider id when no model id is selected.
        val selectedModel = ChatScreenHelpers.chatUiState(chatUiState).selectedModelId()
            ?: ChatScreenHelpers.chatUiState(chatUiState).providerId()
        // isLocal is false when there is no session, because a null location never equals LOCAL.
        val isLocal = ChatScreenHelpers.currentSession(sessionState)?.location() == ProviderLocation.LOCAL
        val modelList = modelListState as S.Z_2
        var listedModels: List<*>? = (modelList.value as ModelListState).models
        // Listed models are dropped when the model list belongs to a different provider, so the
        // picker never shows models from another provider.
        if (!providerMatches) {
            listedModels = null
        }
        val shownModels = listedModels ?: B3.w_2.h
        // Loading is reported only for a matching provider. This mirrors the model filtering
        // above.
        val modelsLoading = (modelList.value as ModelListState).isLoading() && providerMatches
        val pickerState = ModelPickerState(pickerModels, selectedModel, isLocal, shownModels, modelsLoading, 8)

        // This block has no change check. It is built once, when P() returns the marker, and from
        // then on keeps the pickerSelectionState and modelDialogState it was built with.
        composer.a0(-2030262962)
        var rememberedSelectModel = composer.P()
        if (rememberedSelectModel === empty) {
            rememberedSelectModel = ModelSelectionCallback(pickerSelectionState, modelDialogState, 2)
            composer.k0(rememberedSelectModel)
        }
        val onSelectModel = rememberedSelectModel as O3.c_2
        composer.t()
        composer.a0(-2030258807)
        // The reload action captures chatUiState, the connection state, navController and
        // composerText. Only the first three are checked for changes.
        val reloadModelsChanged = composer.f(chatUiState) or composer.f(connectionUiState) or composer.h(navController)
        var rememberedReloadModels = composer.P()
        if (reloadModelsChanged || rememberedReloadModels === empty) {
            rememberedReloadModels = CombinedAction(navController, chatUiState as S.Z_2, connectionState, composerText, 10)
            composer.k0(rememberedReloadModels)
        }
        val onReloadModels = rememberedReloadModels as O3.a_2
        composer.t()
        composer.a0(-2030215183)
        val closeDialogChanged = composer.h(navController)
        var rememberedCloseDialog = composer.P()
        if (closeDialogChanged || rememberedCloseDialog === empty) {
            rememberedCloseDialog = NavigatorAction(navController, modelDialogState, 1)
            composer.k0(rememberedCloseDialog)
        }
        val onCloseModelDialog = rememberedCloseDialog as O3.a_2
        composer.t()
        composer.a0(-2030205940)
        val openSettingsChanged = composer.f(chatUiState) or composer.h(navController)
        var rememberedOpenSettings = composer.P()
        if (openSettingsChanged || rememberedOpenSettings === empty) {
            rememberedOpenSettings = NavigatorStateAction(navController, chatUiState as S.Z_2, 0)
            composer.k0(rememberedOpenSettings)
        }
        val onOpenModelSettings = rememberedOpenSettings as O3.a_2
        // Here S.n_2.g with a group key supplies the value compared with the marker, in place of
        // the P() call used elsewhere. Like the block at 486, this object is built only once.
        var rememberedPendingFiles = S.n_2.g(-2030194681, composer)
        if (rememberedPendingFiles === empty) {
            rememberedPendingFiles = IntStateCallback(pendingFiles, 9)
            composer.k0(rememberedPendingFiles)
        }
        val onPendingFiles = rememberedPendingFiles as O3.a_2
        composer.t()
        composer.a0(-2030188798)
        // The fetch action captures providerKey, so it is rebuilt when the provider changes. It
        // then always fetches for the provider now chosen.
        val fetchModelsChanged = composer.h(store) or composer.f(providerKey)
        var rememberedFetchModels = composer.P()
        if (fetchModelsChanged || rememberedFetchModels === empty) {
            rememberedFetchModels = StoreAction(store, 16, providerKey)
            composer.k0(rememberedFetchModels)
        }
        val onFetchModels = rememberedFetchModels as O3.a_2
        composer.t()
        composer.a0(-2030185108)
        val modelSearchChanged = composer.h(store)
        var rememberedModelSearch = composer.P()
        if (modelSearchChanged || rememberedModelSearch === empty) {
            rememberedModelSearch = ScreenReference(28, store)
            composer.k0(rememberedModelSearch)
        }
        val onModelSearch = rememberedModelSearch as U3.e_2
        composer.t()
        // This is the same stored object, cast from U3.e_2 to the O3.c_2 type ModelPickerActions
        // expects.
        val modelSearch = onModelSearch as O3.c_2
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
        composer.a0(-2030181207)
        val modelChooseChanged = composer.h(chatViewModel)
        var rememberedModelChoose = composer.P()
        if (modelChooseChanged || rememberedModelChoose === empty) {
            rememberedModelChoose = ScreenReference(29, chatViewModel)
            composer.k0(rememberedModelChoose)
        }
        val onModelChoose = rememberedModelChoose as U3.e_2
        composer.t()
        composer.a0(-2030178548)
        val modelResetChanged = composer.h(chatViewModel)
        var rememberedModelReset = composer.P()
        if (modelResetChanged || rememberedModelReset === empty) {
            rememberedModelReset = ActionReference(15, chatViewModel)
            composer.k0(rememberedModelReset)
        }
        val onModelReset = rememberedModelReset as U3.e_2
        composer.t()
        composer.a0(-2030669298)
        // The chat action wraps chatActions, application and the session and chat states. A change
        // to any of the four rebuilds it.
        val chatActionChanged = composer.f(sessionState) or composer.f(chatUiState) or
            composer.f(chatActions) or composer.h(application)
        var rememberedChatAction = composer.P()
        if (chatActionChanged || rememberedChatAction === empty) {
            rememberedChatAction = CompositeCallback(
                chatActions as Any,
                application as Any,
                sessionState as S.Z_2 as Any,
                chatUiState as S.Z_2 as Any,
                15,
            )
            composer.k0(rememberedChatAction)
        }
        val onChatAction = rememberedChatAction as O3.c_2
        composer.t()
        val authSubmit = onAuthSubmit as O3.e_2
        val authSelect = onAuthSelect as O3.c_2
        val openContainer = onOpenContainer as O3.a_2
        val inputChange = onInputChange as O3.c_2
        val send = onSend as O3.c_2
        composer.a0(-2030617231)
        val launcherChanged = composer.h(appResources)
        var rememberedLaunch = composer.P()
        if (launcherChanged || rememberedLaunch === empty) {
            rememberedLaunch = LauncherCallback(appResources, 4)
            composer.k0(rememberedLaunch)
        }
        val onLaunch = rememberedLaunch as O3.a_2
        composer.t()
        val attach = onAttach as O3.c_2
        val authRespond = onAuthRespond as O3.e_2
        composer.a0(-2030779518)
        // The connection action is rebuilt when the manager changes or the chat state changes.
        val connectionChanged = composer.h(manager) or composer.f(chatUiState)
        var rememberedConnectionAction = composer.P()
        if (connectionChanged || rememberedConnectionAction === empty) {
            rememberedConnectionAction = ConnectionAction(manager, chatUiState as S.Z_2, 2)
            composer.k0(rememberedConnectionAction)
        }
        val onConnectionAction = rememberedConnectionAction as O3.c_2
        composer.t()
        val viewModelCallback = viewModelReference as O3.c_2
        composer.a0(-2030678717)
        // The application action is rebuilt when the application or the chat state changes.
        val applicationChanged = composer.h(application) or composer.f(chatUiState)
        var rememberedApplicationAction = composer.P()
        if (applicationChanged || rememberedApplicationAction === empty) {
            rememberedApplicationAction = ApplicationAction(application, chatUiState as S.Z_2, 2)
            composer.k0(rememberedApplicationAction)
        }
        val onApplicationAction = rememberedApplicationAction as O3.c_2
        // The sync toggle is built once and keeps the syncFlagState it saw first. That flag is
        // also a key of the settings effect, so toggling it reaches S.d_2.g on the next pass.
        var rememberedSyncToggle = S.n_2.g(-2030672252, composer)
        if (rememberedSyncToggle === empty) {
            rememberedSyncToggle = StateToggle(syncFlagState, 20)
            composer.k0(rememberedSyncToggle)
        }
        val onSyncToggle = rememberedSyncToggle as O3.a_2
        composer.t()
        val toolToggle = onToolToggle as O3.f_2
        val expand = onExpand as O3.c_2
        val pin = onPin as O3.c_2
        val unpin = onUnpin as O3.c_2
        val copy = onCopy as O3.c_2
        val retry = onRetry as O3.c_2
        val authDismiss = onAuthDismiss as O3.c_2
        // The three pending-item objects all share pendingItemState. The integer passed with each
        // one chooses which object is built, and each block uses its own value.
        composer.a0(-2030539439)
        val pendingItemChanged = composer.h(chatViewModel)
        var rememberedPendingItem = composer.P()
        if (pendingItemChanged || rememberedPendingItem === empty) {
            rememberedPendingItem = ViewModelStateCallback(chatViewModel, pendingItemState, 1)
            composer.k0(rememberedPendingItem)
        }
        val onPendingItem = rememberedPendingItem as O3.c_2
        composer.t()
        val edit = onEdit as O3.c_2
        composer.a0(-2030526059)
        val pendingItemClearChanged = composer.h(chatViewModel)
        var rememberedPendingItemClear = composer.P()
        if (pendingItemClearChanged || rememberedPendingItemClear === empty) {
            rememberedPendingItemClear = ViewModelStateAction(chatViewModel, pendingItemState, 1)
            composer.k0(rememberedPendingItemClear)
        }
        val onPendingItemClear = rememberedPendingItemClear as O3.a_2
        composer.t()
        composer.a0(-2030511715)
        val pendingItemSetChanged = composer.h(chatViewModel)
        var rememberedPendingItemSet = composer.P()
        if (pendingItemSetChanged || rememberedPendingItemSet === empty) {
            rememberedPendingItemSet = ViewModelStateCallback(chatViewModel, pendingItemState, 2)
            composer.k0(rememberedPendingItemSet)
        }
        val onPendingItemSet = rememberedPendingItemSet as O3.c_2
        composer.t()
        val stop = onStop as O3.a_2
        val reorder = onReorder as O3.f_2
        val clear = onClear as O3.a_2
        val scrollTop = onScrollTop as O3.a_2
        val refresh = onRefresh as O3.a_2
        // The clear, set and reset callbacks below, and the composer-keys callback, all receive
        // sessionSyncState. That is the same state whose value keys the session sync effect at the
        // top, so writing it through them reaches S.d_2.h on the next pass.
        composer.a0(-2030449143)
        val sessionSyncClearChanged = composer.h(chatViewModel)
        var rememberedSessionSyncClear = composer.P()
        if (sessionSyncClearChanged || rememberedSessionSyncClear === empty) {
            rememberedSessionSyncClear = ViewModelStateAction(chatViewModel, sessionSyncState, 2)
            composer.k0(rememberedSessionSyncClear)
        }
        val onSessionSyncClear = rememberedSessionSyncClear as O3.a_2
        composer.t()
        composer.a0(-2030442469)
        // The two route actions differ only in their integer, and both are keyed on navController.
        val firstRouteChanged = composer.h(navController)
        var rememberedFirstRoute = composer.P()
        if (firstRouteChanged || rememberedFirstRoute === empty) {
            rememberedFirstRoute = NavigatorRoute(navController, 7)
            composer.k0(rememberedFirstRoute)
        }
        val onFirstRoute = rememberedFirstRoute as O3.a_2
        composer.t()
        composer.a0(-2030436193)
        val secondRouteChanged = composer.h(navController)
        var rememberedSecondRoute = composer.P()
        if (secondRouteChanged || rememberedSecondRoute === empty) {
            rememberedSecondRoute = NavigatorRoute(navController, 8)
            composer.k0(rememberedSecondRoute)
        }
        val onSecondRoute = rememberedSecondRoute as O3.a_2
        composer.t()
        val openUsage = onOpenUsage as O3.a_2
        composer.a0(-2030649044)
        // The session route action captures the session state, and is rebuilt when it or
        // navController changes.
        val sessionRouteChanged = composer.f(sessionState) or composer.h(navController)
        var rememberedSessionRoute = composer.P()
        if (sessionRouteChanged || rememberedSessionRoute === empty) {
            rememberedSessionRoute = NavigatorStateAction(navController, sessionState as S.Z_2, 1)
            composer.k0(rememberedSessionRoute)
        }
        val onSessionRoute = rememberedSessionRoute as O3.a_2
        composer.t()
        composer.a0(-2030426863)
        // The host action depends on four inputs: application, callback, snackbarHostState and
        // hostState. Two are checked with f and two with h.
        val hostActionChanged = composer.h(application) or composer.f(callback) or
            composer.h(snackbarHostState) or composer.f(hostState)
        var rememberedHostAction = composer.P()
        if (hostActionChanged || rememberedHostAction === empty) {
            rememberedHostAction = CombinedAction(application, callback, snackbarHostState, hostState, 11)
            composer.k0(rememberedHostAction)
        }
        val onHostAction = rememberedHostAction as O3.a_2
        composer.t()
        composer.a0(-2030417323)
        // The composer-keys callback captures composerKeys, application, chatViewModel and
        // sessionSyncState. Only the first three are checked for changes.
        val composerKeysChanged = composer.f(composerKeys) or composer.h(application) or composer.h(chatViewModel)
        var rememberedComposerKeys = composer.P()
        if (composerKeysChanged || rememberedComposerKeys === empty) {
            rememberedComposerKeys = CompositeCallback(
                application as Any,
                chatViewModel as Any,
                composerKeys as S.Z_2 as Any,
                sessionSyncState,
                13,
            )
            composer.k0(rememberedComposerKeys)
        }
        val onComposerKeys = rememberedComposerKeys as O3.c_2
        composer.t()
        composer.a0(-2030387497)
        val sessionSyncSetChanged = composer.h(chatViewModel)
        var rememberedSessionSyncSet = composer.P()
        if (sessionSyncSetChanged || rememberedSessionSyncSet === empty) {
            rememberedSessionSyncSet = ViewModelStateCallback(chatViewModel, sessionSyncState, 0)
            composer.k0(rememberedSessionSyncSet)
        }
        val onSessionSyncSet = rememberedSessionSyncSet as O3.c_2
        composer.t()
        composer.a0(-2030380144)
        val sessionSyncResetChanged = composer.h(chatViewModel)
        var rememberedSessionSyncReset = composer.P()
        if (sessionSyncResetChanged || rememberedSessionSyncReset === empty) {
            rememberedSessionSyncReset = ViewModelStateAction(chatViewModel, sessionSyncState, 0)
            composer.k0(rememberedSessionSyncReset)
        }
        val onSessionSyncReset = rememberedSessionSyncReset as O3.a_2
        composer.t()
        composer.a0(-2030373507)
        // The context action is rebuilt only when the Context instance changes.
        val contextChanged = composer.h(context)
        var rememberedContextAction = composer.P()
        if (contextChanged || rememberedContextAction === empty) {
            rememberedContextAction = ContextCallback(context, 9)
            composer.k0(rememberedContextAction)
        }
        val onContextAction = rememberedContextAction as O3.c_2
        composer.t()
        composer.a0(-2030356343)
        val applicationCallbackChanged = composer.h(application)
        var rememberedApplicationCallback = composer.P()
        if (applicationCallbackChanged || rememberedApplicationCallback === empty) {
            rememberedApplicationCallback = ApplicationCallback(application, 11)
            composer.k0(rememberedApplicationCallback)
        }
        val onApplicationCallback = rememberedApplicationCallback as O3.a_2
        // The picker-select, dialog-open and dialog-close objects are each built once. They share
        // modelDialogState with the model-selection and close-dialog actions above, so all of them
        // act on the same dialog state.
        var rememberedPickerSelect = S.n_2.g(-2030352690, composer)
        if (rememberedPickerSelect === empty) {
            rememberedPickerSelect = ModelSelectionCallback(pickerSelectionState, modelDialogState, 3)
            composer.k0(rememberedPickerSelect)
        }
        val onPickerSelect = rememberedPickerSelect as O3.c_2
        var rememberedDialogOpen = S.n_2.g(-2030349912, composer)
        if (rememberedDialogOpen === empty) {
            rememberedDialogOpen = StateToggle(modelDialogState, 18)
            composer.k0(rememberedDialogOpen)
        }
        val onDialogOpen = rememberedDialogOpen as O3.a_2
        var rememberedDialogClose = S.n_2.g(-2030347131, composer)
        if (rememberedDialogClose === empty) {
            rememberedDialogClose = StateToggle(modelDialogState, 19)
            composer.k0(rememberedDialogClose)
        }
        val onDialogClose = rememberedDialogClose as O3.a_2
        composer.t()
        composer.a0(-2030336814)
        // The preview callback captures previewState and modelDialogState as well. Only context
        // and navController are checked for changes.
        val previewChanged = composer.h(context) or composer.h(navController)
        var rememberedPreview = composer.P()
        if (previewChanged || rememberedPreview === empty) {
            rememberedPreview = CompositeCallback(context, navController, previewState, modelDialogState, 14)
            composer.k0(rememberedPreview)
        }
        val onPreview = rememberedPreview as O3.c_2
        // The preview-close action is built once and works on the same previewState and
        // modelDialogState pair as the preview callback.
        var rememberedPreviewClose = S.n_2.g(-2030305023, composer)
        if (rememberedPreviewClose === empty) {
            rememberedPreviewClose = StatePairAction(previewState, modelDialogState, 4)
            composer.k0(rememberedPreviewClose)
        }
        val onPreviewClose = rememberedPreviewClose as O3.a_2
        composer.t()
        composer.a0(-2030610984)
        // The import callback is tied to the coroutine scope, the context and the view model, and
        // is rebuilt when any of them changes.
        val importChanged = composer.h(scope) or composer.h(context) or composer.h(chatViewModel)
        var rememberedImport = composer.P()
        if (importChanged || rememberedImport === empty) {
            rememberedImport = ScopedCallback(scope, context, chatViewModel, 17)
            composer.k0(rememberedImport)
        }
        val onImport = rememberedImport as O3.c_2
        composer.t()
        val modelChoose = onModelChoose as O3.c_2
        val modelReset = onModelReset as O3.a_2
        composer.a0(-2030175994)
        val viewModelCallbackChanged = composer.h(chatViewModel)
        var rememberedViewModelCallback = composer.P()
        if (viewModelCallbackChanged || rememberedViewModelCallback === empty) {
            rememberedViewModelCallback = ChatViewModelCallback(chatViewModel, 1)
            composer.k0(rememberedViewModelCallback)
        }
        val onViewModelCallback = rememberedViewModelCallback as O3.c_2
        composer.t()
        composer.a0(-2030172628)
        val chatCallbackChanged = composer.h(chatViewModel)
        var rememberedChatCallback = composer.P()
        if (chatCallbackChanged || rememberedChatCallback === empty) {
            rememberedChatCallback = ChatCallback(1, chatViewModel)
            composer.k0(rememberedChatCallback)
        }
        val onChatCallback = rememberedChatCallback as O3.e_2
        composer.t()
        composer.a0(-2030480281)
        // This action captures the dismissed state. That state is new for every session id, so the
        // action is rebuilt whenever the session changes.
        val sessionScopeChanged = composer.f(sessionState) or composer.f(dismissedState) or composer.h(scope)
        var rememberedSessionScope = composer.P()
        if (sessionScopeChanged || rememberedSessionScope === empty) {
            rememberedSessionScope = SessionScopeAction(scope, sessionState as S.Z_2, dismissedState, 3)
            composer.k0(rememberedSessionScope)
        }
        val onSessionScope = rememberedSessionScope as O3.a_2
        composer.t()
        val connectionSelect = onConnectionSelect as O3.c_2
        // Every value is passed by position, and many neighbouring parameters share the types
        // O3.c_2 or O3.a_2. Swapping two of them would still compile but would wire the wrong
        // action. The order must match ChatScreen's parameter list exactly, and the trailing
        // integers must stay as they are.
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
        // The model-list status is shown after the screen, using the same model-list value and
        // store that feed the picker.
        ModelListDialogs.ModelListStatus(modelList.value as ModelListState, store, composer, 0)
        // The event value is the key for the effect below, so the effect runs again each time the
        // model list reports a new event.
        val modelEvent = (modelList.value as ModelListState).event
        composer.a0(-2030163027)
        // ModelEventEffect captures the store, navController and the model list state, and is
        // rebuilt when any of them changes.
        val modelEventChanged = composer.f(modelListState) or composer.h(store) or composer.h(navController)
        var rememberedModelEvent = composer.P()
        if (modelEventChanged || rememberedModelEvent === empty) {
            rememberedModelEvent = ModelEventEffect(store, navController, modelList, null)
            composer.k0(rememberedModelEvent)
        }
        composer.t()
        S.d_2.f(rememberedModelEvent as O3.e_2, composer, modelEvent)
        return A3.A_2.a
    }

    companion object {
        @JvmStatic
        fun setFlag(state: S.Z_2, value: Boolean) {
            state.value = value
        }

        @JvmStatic
        fun sessionStatus(state: S.Z_2): SessionStatus {
            return state.value as SessionStatus
        }
    }
}
