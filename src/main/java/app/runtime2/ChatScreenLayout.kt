/*
 * The chat screen that the chat route (ChatScreenContent2) draws, in its plainest working form: a
 * top bar (drawer, title that renames the chat, the backend's name that opens its connection, new
 * chat, stop, a menu of the chat's routes), the transcript with its permission requests and, on an
 * empty chat, the welcome suggestions, the Claude Code mode, tools and connection rows, the agent
 * and model pickers over the backend's catalogue, the slash-command suggestions, the attachments
 * (an image from the photo picker, a file from the document picker) and the composer. The route hands every value and callback by position, with the composer and its
 * changed flags last, as lowered code calls a composable.
 */
package app.runtime2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import app.chat.SlashCommandInfo
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.ChatListContent
import app.chat.ChatUiState
import app.chat.ChatViewModel
import app.chat.ErrorActions
import app.chat.MessageActionTarget
import app.chat.answerQuestion
import app.chat.dismissQuestion
import app.chat.skipQuestion
import app.chat.submitQuestion
import app.flow.ChatCallback
import app.permission.PermissionResponse
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.flow.update
import app.chat.MessageItem
import app.chat.ModelPickerActions
import app.chat.ModelPickerState
import app.chat.StyledText
import app.compose.composeCall
import app.models.ModelDialogState
import app.session.SessionStatus
import com.dalvaro.andcode.R
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.core.api.PromptAttachment
import java.io.File
import androidx.compose.runtime.currentComposer
import app.actions.Idea
import app.agent.Agent
import app.chat.ui.ComposeUtils
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.platform.LocalContext
import app.shared.RenameSessionDialog
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.selectablePrimaryAgents
import kotlinx.coroutines.launch
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

private typealias F0 = Function0<Any?>
private typealias F1 = Function1<Any?, Any?>
private typealias F2 = Function2<Any?, Any?, Any?>
private typealias F3 = Function3<Any?, Any?, Any?, Any?>

object ChatScreenLayout {
    /** The callbacks the plain screen shows a control for. */
    private class Actions(
        val drawer: F0, val newChat: F0, val stop: F0, val inputChange: F1, val send: F1, val attach: F0,
        val copy: F1, val retry: F1, val edit: F1, val pin: F1, val unpin: F1, val expand: F1,
        val dismiss: F0, val openModels: F0, val choose: F1, val closeModels: F0, val permissionReply: F2,
        val menu: List<Pair<String, F0>>, val clearStatus: F1, val permissionMode: F1, val toolToggle: F3,
        val connectionSelect: F1, val connection: F0, val import: F1, val reattach: F1, val answered: F1,
        val applyPrompt: F1, val openSession: F1, val openLink: F1, val pendingItem: F1, val pendingItemClear: F0,
        val reorder: F3, val preview: F1, val previewClose: F0,
    )

    /**
     * The values the route hands that the screen shows nothing for (or, for one, seldom), and why:
     * @param extraItems the graph's schedule-list holder, which the host starts empty and nothing on the chat writes: a constant empty list.
     * @param onChatAction hands a value to the host's chat handler, which the host (MainNavHost) gives as a no-op.
     * @param footer the route hands null.
     * @param header the route hands null.
     * @param authSubmit with [authSelect], [authRespond] and [authDismiss], provider sign-in's field, method, code and
     *   error on the provider view model: the route hands neither the sign-in dialog's state nor an action that opens one,
     *   so the chat has no sign-in to show them on; the android-setup route shows that dialog.
     * @param onSyncToggle toggles the flag that lets the route's held message (settingsSyncState) go out; nothing on the
     *   chat holds one.
     * @param onPendingItemSet stores a bare draft text as the pending item and puts it in the composer; the queue's Edit
     *   goes through [onPendingItem], which also takes the prompt out of the queue.
     * @param composerState the host hands an empty list: a constant.
     * @param onComposerKeys keeps a picked chat as the composer's key and queues it to open; the chat's parent link opens
     *   through [onSessionSyncSet].
     * @param onSessionSyncReset drops a chat queued to open before it opens; the route's effect opens it at once, so there is
     *   nothing to cancel on screen.
     * @param modelsValue the graph's model holder, which the host starts empty; the picker shows it through [pickerState].
     * @param modelsVisible the graph's holder that the host starts false and nothing on the chat sets: a constant.
     * @param showToolOutput false hides a reply's tool calls; the route's helper makes it false for the tool-call detail
     *   level "hidden" alone, which the settings screen does not offer (it offers detailed and overview).
     * @param rootDir the app's files folder, a constant; the chat shows no files of its own.
     * @param onApplicationCallback dismisses the interrupted-run notice, which the main screen (MainScreenContent) shows
     *   with its own dismiss.
     * @param onPickerSelect stores a picked model in the route's picker-selection holder, which nothing reads; a pick sets
     *   the chat's model through [modelChoose].
     */
    @Suppress("UNUSED_PARAMETER")
    fun ChatScreen(
        uiState: ChatUiState, messages: List<MessageItem>, attachments: List<PromptAttachment>, title: String,
        subtitle: String, status: String?, extraItems: List<*>, currentSessionId: String?, onChatAction: F1,
        authSubmit: F2, authSelect: F1, openContainer: F0, busy: Boolean, inputText: String, inputChange: F1,
        send: F1, footer: Any?, onLaunch: F0, attach: F1, expandedIds: Set<String>, pinnedItems: Set<String>,
        visibleTools: Set<String>, authRespond: F2, permissionMode: PermissionMode?, onConnectionAction: F1,
        availableModels: List<*>, promptText: String?, onApplyPrompt: F1, antigravityMode: Any?,
        onApplicationAction: F1, onSyncToggle: F0, toolToggle: F3, expand: F1, pin: F1, unpin: F1, copy: F1,
        retry: F1, canSend: Boolean, inputEnabled: Boolean, authDismiss: F1, speechText: String?,
        supportsAttachments: Boolean, showToolOutput: Boolean, autoScroll: Boolean, onPendingItem: F1, edit: F1,
        supportsCancel: Boolean, onPendingItemClear: F0, hasSession: Boolean, onPendingItemSet: F1, stop: F0,
        reorder: F3, clear: F0, scrollTop: F0, refresh: F0, reloadData: F0, onSessionSyncClear: F0,
        onFirstRoute: F0, onSecondRoute: F0, openUsage: F0, onSessionRoute: F0, onHostAction: F0,
        composerState: List<*>, onComposerKeys: F1, onSessionSyncSet: F1, onSessionSyncReset: F0, header: Any?,
        onContextAction: F1, modelDialog: ModelDialogState, modelsValue: List<*>, modelsVisible: Boolean,
        rootDir: File, showModelPicker: Boolean, onApplicationCallback: F0, onPickerSelect: F1, onDialogOpen: F0,
        onDialogClose: F0, onPreview: F1, onPreviewClose: F0, pickerState: ModelPickerState,
        pickerActions: ModelPickerActions, onImport: F1, modelChoose: F1, modelReset: F0, onStatusMessage: F1,
        onPermissionReply: F2, sessionStatus: SessionStatus?, running: Boolean, archived: Boolean,
        dismissed: Boolean, onDismiss: F0, connections: List<*>, connectionSelect: F1,
        composer: Composer, vararg changed: Int,
    ) {
        // Antigravity's mode: new chats' and the chat's session's, as Claude Code's is set.
        val antigravity = (antigravityMode as? PermissionMode)?.let { (onPermissionReply as? ChatCallback)?.chatViewModel?.backend as? AntigravityProvider }
        val setMode: F1 = antigravity?.let { backend -> { mode: Any? -> backend.setMode(mode as PermissionMode, null); uiState.sessionId?.let { backend.setMode(mode, it) } } } ?: onConnectionAction
        val actions = Actions(
            onHostAction, { clear(); onSessionSyncClear() }, stop, inputChange, send, onLaunch, copy, retry, edit, pin,
            unpin, expand, onDismiss, onDialogOpen, modelChoose, onDialogClose, onPermissionReply,
            listOf(
                "Inbox" to onFirstRoute, "Schedules" to onSecondRoute, "Connection" to onSessionRoute,
                "Refresh" to refresh, "Local runtime" to openContainer, "Usage" to openUsage,
                "Replace unavailable model" to modelReset, "Collapse all" to scrollTop, "Close" to reloadData,
            ),
            onStatusMessage, setMode, toolToggle, connectionSelect, onSessionRoute, onImport, attach,
            onApplicationAction, onApplyPrompt, onSessionSyncSet, onContextAction, onPendingItem, onPendingItemClear, reorder,
            onPreview, onPreviewClose,
        )
        // The chat's backend while it does not answer (starting, busy or unavailable).
        val backendState = sessionStatus.takeIf { hasSession && !running }?.let { state ->
            (state as? app.backend.AgentConnectionState.Unavailable)?.message ?: state.toString()
        }
        val extras = Extras(permissionMode ?: antigravityMode as? PermissionMode, visibleTools, speechText, connections.filterIsInstance<ConnectionProfile>(), promptText, backendState)
        // The route hands the agent's own controls only: Antigravity's mode, Claude Code's permission mode.
        val agent = if (antigravityMode != null) Agent.ANTIGRAVITY else if (permissionMode != null) Agent.CLAUDE_CODE else Agent.OPEN_CODE
        // The models the picker offers: the chat's own list and, on Claude Code, its available models.
        val picker = pickerState.copy(models = pickerState.models + availableModels)
        composeCall(composer, 0) {
            Screen(
                uiState, (onPermissionReply as? ChatCallback)?.chatViewModel, agent, currentSessionId,
                title, subtitle, if (dismissed) null else status, messages, attachments, expandedIds, pinnedItems,
                showToolOutput,
                busy && supportsCancel, inputText, inputEnabled && !archived, canSend, supportsAttachments && hasSession,
                if (showModelPicker) picker else null, modelDialog, pickerActions, actions, extras, autoScroll,
            )
        }
    }

    /** The backend's catalogue the pickers offer: its selectable agents and the models of its connected providers. */
    private class Catalogue(
        val agents: List<String> = emptyList(), val models: List<String> = emptyList(),
        val details: Map<String, com.dalvaro.andcode.core.api.OpenCodeModel> = emptyMap(),
    )

    @Composable
    private fun Screen(
        uiState: ChatUiState, viewModel: ChatViewModel?, agent: Agent, backendId: String?,
        title: String, subtitle: String, status: String?, messages: List<MessageItem>,
        attachments: List<PromptAttachment>, expandedIds: Set<String>, pinnedIds: Set<String>, showToolOutput: Boolean, canStop: Boolean,
        inputText: String, inputEnabled: Boolean, canSend: Boolean, canAttach: Boolean, picker: ModelPickerState?,
        modelDialog: ModelDialogState, pickerActions: ModelPickerActions, actions: Actions, extras: Extras,
        autoScroll: Boolean,
    ) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // The backend's agents, models and (once) slash commands, read again when the chat's backend changes and when the
        // runtime's providers come back changed (⋮ → Refresh, Replace unavailable model, the model list's Refresh).
        var catalogue by remember(viewModel, backendId) { mutableStateOf(Catalogue()) }
        val served = (context.applicationContext as AndCodeApplication).sessionManager.state.collectAsState().value.providers
        // Once started, the reads run to their end: an OpenCode 1.19.5 server whose first provider listing is cancelled
        // half-way (the chat left for another runtime) fails every later listing (HTTP 499) and every prompt.
        LaunchedEffect(viewModel, backendId, served) { withContext(NonCancellable) {
            val backend = viewModel?.backend ?: return@withContext
            val agents = runCatching { backend.agents() }.getOrNull().orEmpty().selectablePrimaryAgents().map { it.name }
            val providers = runCatching { backend.providers() }.getOrNull()
            val offered = providers?.all.orEmpty().filter { providers!!.connected.isEmpty() || it.id in providers.connected }
            val details = offered.flatMap { provider -> provider.models.map { (id, model) -> "${provider.id}/$id" to model } }.toMap()
            catalogue = Catalogue(agents, offered.flatMap { provider -> provider.models.keys.sorted().map { "${provider.id}/$it" } }, details)
            if (viewModel.state.value.commands.isEmpty()) {
                val commands = runCatching { backend.commands() }.getOrNull().orEmpty().map { SlashCommandInfo(it.name, it.description) }
                viewModel.uiState.update { it.copy(commands = it.commands.ifEmpty { commands }) }
            }
        } }
        var renaming by remember { mutableStateOf(false) }
        var toolView by remember { mutableStateOf<Any?>(null) }
        var toolOpen by remember { mutableStateOf(false) }
        val registry = (context.applicationContext as AndCodeApplication).runtimeRegistry()
        val agentRuntimes = registry.runtimes.collectAsState().value.filter { it.location == app.session.ProviderLocation.LOCAL && it.id != ProviderRegistry.LOCAL_ID }
        Column(Modifier.fillMaxSize().testTag("chat-screen")) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { actions.drawer() }) { Text("☰") }
                Column(Modifier.weight(1f)) {
                    // A tap on an open chat's title renames it.
                    Text(
                        title,
                        Modifier.testTag("chat-title").clickable(enabled = uiState.sessionId != null) { renaming = true },
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The backend's name opens its connection (the remote-connection form when no server backend is chosen).
                    Text(
                        subtitle.ifEmpty { "Connection" },
                        Modifier.testTag("chat-connection").clickable { actions.connection() },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (canStop) TextButton(onClick = { actions.stop() }) { Text("Stop") }
                TextButton(onClick = { actions.newChat() }) { Text("New chat") }
                Box {
                    var open by remember { mutableStateOf(false) }
                    TextButton(onClick = { open = true }) { Text("⋮") }
                    DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                        actions.menu.forEach { (label, action) ->
                            DropdownMenuItem(text = { Text(label) }, onClick = { open = false; action() })
                        }
                        // The registered agent runtimes (Claude Code, Codex, Antigravity): the one chosen runs the chat.
                        agentRuntimes.forEach { runtime ->
                            DropdownMenuItem(text = { Text(runtime.displayName) }, onClick = { open = false; actions.connectionSelect(runtime.id) })
                        }
                    }
                }
            }
            // A forked or subagent chat leads back to the chat it came from (queued to open, as a picked chat is).
            uiState.parentSession?.let { parent ->
                TextButton(onClick = { actions.openSession(parent.id to parent.title) }, Modifier.padding(horizontal = 8.dp)) { Text("↑ " + parent.title) }
            }
            if (status != null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(status, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = { actions.clearStatus(null); actions.dismiss() }) { Text("Dismiss") }
                }
            }
            // The transcript: the first commit's ChatListContent fills the list (messages, notices,
            // permission and question cards, footer, error banner); the menu, edit target and
            // expanded ids live here.
            // The expanded rows are the chat's own: a tap toggles one through expand, ⋮ → Collapse all clears them.
            val shownExpanded = androidx.compose.runtime.rememberUpdatedState(expandedIds)
            val expandedState = remember(actions.expand) { ExpandedRows(shownExpanded, actions.expand) }
            val menuState = remember { mutableStateOf<MessageActionTarget?>(null) }
            val editState = remember { mutableStateOf<String?>(null) }
            val selected = remember { mutableStateOf<String?>(null) }
            val editing = editState.value
            LaunchedEffect(editing) {
                // An edited message's text goes back to the composer, with its attachments attached again.
                if (editing != null) {
                    messages.firstOrNull { it.id == editing }?.let { message -> actions.edit(message); message.attachments.forEach { actions.reattach(it) } }
                    editState.value = null
                }
            }
            val lastUser = messages.lastOrNull { it.isUser }
            // With tool output hidden (the tool-call detail setting), a reply shows its text alone.
            val shown = if (showToolOutput) messages else messages.map { message -> message.copy(parts = message.parts.filterIsInstance<app.chat.TextPart>()) }
            val content = ChatListContent(
                uiState, shown, false, expandedState, { selected.value = it }, { selected.value = null },
                { target -> messages.firstOrNull { it.id == target.id }?.let { actions.copy(it) } }, menuState, editState,
                { viewModel?.uiState?.update { it.copy(stallDiagnosis = null) } }, { actions.stop() }, scope,
                { request, response ->
                    actions.permissionReply(request, PermissionResponse.entries.first { it.response == response })
                    actions.answered(request.id)
                },
                { question, index, label -> viewModel?.answerQuestion(question, index, label) },
                { viewModel?.submitQuestion(it); actions.answered(it.request.id) }, { viewModel?.skipQuestion(it) },
                { viewModel?.dismissQuestion(it) },
                ErrorActions(lastUser != null, false), { lastUser?.let { actions.retry(it) } }, {},
                { actions.clearStatus(null); actions.dismiss() },
            )
            val listState = rememberLazyListState()
            // A tool call's card selects its view (the tool's output), then opens it whole; a message's menu pins or unpins it,
            // sends its prompt again and opens its links.
            val marks = remember(pinnedIds, actions.retry, actions.openLink) {
                app.chat.TranscriptMarks(
                    pinnedIds, { toolView = it }, { toolOpen = true }, { id, pin -> if (pin) actions.pin(id) else actions.unpin(id) },
                    { actions.retry(it) }, { actions.openLink(it) },
                )
            }
            androidx.compose.runtime.CompositionLocalProvider(app.chat.LocalTranscriptMarks provides marks) {
            LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("chat-transcript"), state = listState) {
                // An empty chat shows the welcome suggestions; a picked idea's prompt fills the composer.
                if (messages.isEmpty()) item {
                    Box(Modifier.fillParentMaxSize()) {
                        ComposeUtils.WelcomeSuggestions(agent, { idea: Idea -> actions.inputChange(idea.prompt) }, Modifier, currentComposer, 0)
                    }
                }
                content(this)
            }
            }
            // With auto-scroll on, the transcript follows its newest row.
            LaunchedEffect(messages.size, messages.lastOrNull()?.text) {
                if (autoScroll && messages.isNotEmpty()) listState.scrollToItem(maxOf(0, listState.layoutInfo.totalItemsCount - 1))
            }
            messages.firstOrNull { it.id == selected.value }?.let { SelectedRow { selected.value = null } }
            ExtrasRows(extras, actions)
            CommandSuggestions(inputText, uiState.commands + uiState.skills) { actions.inputChange(it) }
            AttachmentRow(attachments) { removed -> viewModel?.uiState?.update { it.copy(attachments = it.attachments - removed) } }
            QueueRows(uiState.queuedMessages, actions) { removed -> viewModel?.updateQueuedDrafts { drafts -> drafts.filterNot { it.id == removed.id } } }
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (catalogue.agents.isNotEmpty()) {
                    Picker("chat-agent", uiState.selectedAgent ?: catalogue.agents.first(), catalogue.agents) { name ->
                        viewModel?.uiState?.update { it.copy(selectedAgent = name) }
                    }
                }
                if (picker != null) {
                    val chosen = uiState.selectedModelId?.let { model -> uiState.selectedProviderId?.let { "$it/$model" } ?: model }
                    TextButton(onClick = { actions.openModels(); pickerActions.onFetch() }, Modifier.testTag("chat-model")) {
                        Text(chosen ?: picker.selectedModel ?: stringResource(R.string.settings_model_automatic))
                    }
                }
            }
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (canAttach) AttachButton(actions)
                TextField(
                    value = inputText,
                    onValueChange = { actions.inputChange(it) },
                    modifier = Modifier.weight(1f).testTag("chat-input"),
                    enabled = inputEnabled,
                )
                Button(
                    onClick = {
                        val queued = uiState.queuedMessages.size
                        actions.send(inputText)
                        actions.pendingItemClear()
                        // A prompt sent while a run goes waits in the queue; the composer is free for the next one.
                        if ((viewModel?.state?.value?.queuedMessages?.size ?: 0) > queued) actions.inputChange("")
                    },
                    enabled = canSend && inputEnabled,
                ) { Text("Send") }
            }
        }
        // The model whose details show (its preview): opening one closes the model list, Back reopens it.
        var previewed by remember { mutableStateOf<String?>(null) }
        if (picker != null && modelDialog.visible) {
            ModelListDialogs.ModelPickerDialog(picker, catalogue.models, uiState.selectedProviderId, pickerActions, actions.choose, actions.closeModels) { model ->
                previewed = model
                actions.preview(model)
            }
        }
        previewed?.let { model -> ModelPreview(model, catalogue.details[model]) { previewed = null; actions.previewClose() } }
        toolView?.takeIf { toolOpen }?.let { view -> ToolView(view) { toolOpen = false } }
        if (renaming) {
            val failed = stringResource(R.string.main_screen_rename_failed)
            RenameSessionDialog(title, { renaming = false }) { newTitle ->
                renaming = false
                scope.launch { renameChat(viewModel, newTitle, context) { actions.clearStatus(failed) } }
            }
        }
    }

    /** Renames the open chat on its backend; the title and the drawer's list follow, a failure shows on the chat. */
    private suspend fun renameChat(viewModel: ChatViewModel?, title: String, context: android.content.Context, onFailure: () -> Unit) {
        val sessionId = viewModel?.state?.value?.sessionId ?: return
        val backend = viewModel.backend ?: return
        runCatching { backend.renameSession(sessionId, title) }
            .onSuccess { session ->
                viewModel.uiState.update { if (it.sessionId == sessionId) it.copy(sessionTitle = session.title.ifBlank { title }) else it }
                (context.applicationContext as? AndCodeApplication)?.sessionManager?.refreshSessionList()
            }
            .onFailure { onFailure() }
    }

    /** The `+` menu: an image from the photo picker (its pick is imported by the host) or any file from the document picker. */
    @Composable
    private fun AttachButton(actions: Actions) {
        val files = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? -> if (uri != null) actions.import(uri) }
        Box {
            var open by remember { mutableStateOf(false) }
            TextButton(onClick = { open = true }) { Text("+") }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                DropdownMenuItem(text = { Text("Image") }, onClick = { open = false; actions.attach() })
                DropdownMenuItem(text = { Text("File") }, onClick = { open = false; files.launch("*/*") })
            }
        }
    }

    /** The transcript's expanded rows over the chat's own set: a write toggles each changed id through [expand]. */
    private class ExpandedRows(private val ids: androidx.compose.runtime.State<Set<String>>, private val expand: F1) : androidx.compose.runtime.MutableState<Set<String>> {
        override var value: Set<String>
            get() = ids.value
            set(value) { ((ids.value - value) + (value - ids.value)).forEach { expand(it) } }
        override fun component1() = value
        override fun component2(): (Set<String>) -> Unit = { value = it }
    }

    /**
     * The prompts sent while a run goes, waiting their turn (each runs after the one before ends): one moves up,
     * goes back to the composer to be edited, or is removed.
     */
    @Composable
    private fun QueueRows(queued: List<app.chat.QueuedMessageUi>, actions: Actions, onRemove: (app.chat.QueuedMessageUi) -> Unit) {
        if (queued.isEmpty()) return
        Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp).testTag("chat-queue")) {
            Text(stringResource(R.string.status_queued), style = MaterialTheme.typography.labelSmall)
            queued.forEachIndexed { index, entry ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(entry.text, Modifier.weight(1f), maxLines = 2, style = MaterialTheme.typography.bodySmall)
                    if (index > 0) TextButton(onClick = { actions.reorder(entry.id, index, index - 1) }) { Text("↑") }
                    TextButton(onClick = { actions.pendingItem(entry) }) { Text(stringResource(R.string.edit_label)) }
                    TextButton(onClick = { onRemove(entry) }) { Text("✕") }
                }
            }
        }
    }

    /** A model's details: its name, provider and token limits. */
    @Composable
    private fun ModelPreview(key: String, model: com.dalvaro.andcode.core.api.OpenCodeModel?, onBack: () -> Unit) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = onBack,
            title = { Text(key) },
            text = {
                Column(Modifier.testTag("chat-model-preview")) {
                    Text(model?.name ?: key)
                    model?.limit?.let { Text("context ${it.context} · output ${it.output}", style = MaterialTheme.typography.bodySmall) }
                }
            },
            confirmButton = { TextButton(onClick = onBack) { Text("Back") } },
        )
    }

    /** A tool call's view whole (its output), as its card opens it. */
    @Composable
    private fun ToolView(view: Any, onClose: () -> Unit) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = onClose,
            text = { Text(view.toString(), Modifier.testTag("chat-tool-view").verticalScroll(rememberScrollState()), style = MaterialTheme.typography.bodySmall) },
            confirmButton = { TextButton(onClick = onClose) { Text(stringResource(R.string.chat_error_dismiss)) } },
        )
    }

    /** The composer's attachments, each with its remove button. */
    @Composable
    private fun AttachmentRow(attachments: List<PromptAttachment>, onRemove: (PromptAttachment) -> Unit) {
        if (attachments.isEmpty()) return
        Row(Modifier.padding(horizontal = 8.dp).testTag("chat-attachments"), verticalAlignment = Alignment.CenterVertically) {
            attachments.forEach { attachment ->
                Text(attachment.filename)
                TextButton(onClick = { onRemove(attachment) }) { Text("✕") }
            }
        }
    }

    /** While the composer holds a lone `/word`, the backend's commands and skills that start with it; a tap puts one in the composer. */
    @Composable
    private fun CommandSuggestions(inputText: String, commands: List<SlashCommandInfo>, onPick: (String) -> Unit) {
        if (!inputText.startsWith("/") || inputText.contains(' ') || inputText.contains('\n')) return
        val prefix = inputText.removePrefix("/")
        val matches = commands.filter { it.name.startsWith(prefix, ignoreCase = true) }.distinctBy { it.name }
        Column(Modifier.fillMaxWidth().heightIn(max = 200.dp).verticalScroll(rememberScrollState()).testTag("chat-commands")) {
            matches.forEach { command ->
                Text(
                    "/" + command.name + (command.description?.let { " — $it" } ?: ""),
                    Modifier.fillMaxWidth().clickable { onPick("/" + command.name + " ") }.padding(horizontal = 8.dp, vertical = 4.dp),
                    maxLines = 1,
                )
            }
        }
    }

    /** A labelled button that opens a menu of [options]. */
    @Composable
    private fun Picker(tag: String, label: String, options: List<String>, onPick: (String) -> Unit) {
        Box {
            var open by remember { mutableStateOf(false) }
            TextButton(onClick = { open = true }, Modifier.testTag(tag)) { Text(label) }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                options.forEach { option -> DropdownMenuItem(text = { Text(option) }, onClick = { open = false; onPick(option) }) }
            }
        }
    }

    /**
     * The backend's state while it does not answer, the Claude Code permission mode and system prompt, the switchable
     * tools, the speech transcript and the connections to switch to.
     */
    private class Extras(
        val permissionMode: PermissionMode?, val tools: Set<String>, val speechText: String?,
        val connections: List<ConnectionProfile>, val promptText: String?, val backendState: String?,
    )

    @Composable
    private fun ExtrasRows(extras: Extras, actions: Actions) {
        extras.backendState?.let { Text(it, Modifier.padding(horizontal = 8.dp).testTag("chat-backend-state"), style = MaterialTheme.typography.bodySmall) }
        val mode = extras.permissionMode
        if (mode != null) {
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                PermissionMode.entries.forEach { option ->
                    TextButton(onClick = { actions.permissionMode(option) }, enabled = option != mode) { Text(option.wireName) }
                }
            }
        }
        extras.promptText?.let { prompt ->
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(prompt, Modifier.weight(1f), maxLines = 2, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { actions.applyPrompt(prompt) }) { Text("Apply") }
            }
        }
        if (extras.tools.isNotEmpty()) {
            Row(Modifier.padding(horizontal = 8.dp)) {
                extras.tools.sorted().forEach { tool -> TextButton(onClick = { actions.toolToggle(extras.tools, tool, false) }) { Text("$tool ✕") } }
            }
        }
        extras.speechText?.let { Text(it, Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.bodySmall) }
        if (extras.connections.size > 1) {
            Row(Modifier.padding(horizontal = 8.dp)) {
                extras.connections.forEach { profile -> TextButton(onClick = { actions.connectionSelect(profile.id) }) { Text(profile.name.ifEmpty { profile.baseUrl }) } }
            }
        }
    }

    /** The row of the message picked by a long press, which clears the pick; the message's actions are in its menu. */
    @Composable
    private fun SelectedRow(onClose: () -> Unit) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose) { Text(stringResource(R.string.chat_error_dismiss)) }
        }
    }
}
