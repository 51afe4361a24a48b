/*
 * Holds the state of one chat screen and drives a coding-agent session through a session
 * repository: choosing or resetting a session, sending prompts and slash commands, queuing drafts,
 * merging fetched transcripts and diagnosing runs that go quiet. All visible state lives in the
 * uiState flow and changes only through copy-based updates. Mutable fields such as partBuffers,
 * seenPartIds and the draft flows carry bookkeeping from one call to the next. Drafts move from
 * pendingDrafts (written before a session loads) into queuedDrafts through flushPendingDrafts,
 * then leave one at a time through sendNextQueued into sendMessage, which runs again after every
 * finishRun. A generation counter is raised on every session switch or reset, so asynchronous work
 * can tell whether its session is still current.
 */
package app.chat

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.diagnostics.StallDiagnosis
import app.chat.diagnostics.StallReason
import app.chat.diagnostics.TranscriptSummary
import app.chat.diagnostics.analyzeTranscript
import app.chat.mapping.mergeMessages
import app.chat.mapping.toMessagePart
import app.events.EventStream
import app.runtime2.describeError
import app.session.BackendType
import app.session.PullRequestStatusStore
import app.session.RuntimeSessionRepository
import app.session.SessionRepository
import com.dalvaro.andcode.core.api.ConnectionQualityMonitor
import com.dalvaro.andcode.core.api.OpenCodeApiException
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.PromptAttachment
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch

/**
 * Every collaborator is optional and defaults to a no-op. With a null backend, the init block
 * starts no backend work and most public actions return early. The callbacks report session events
 * outward rather than acting on them here.
 */
class ChatViewModel(
    backend: RuntimeSessionRepository? = null,
    internal val sessionEvents: StateFlow<*>? = null,
    internal val onPermissionResolved: (String) -> Unit = {},
    internal val onQuestionResolved: (String) -> Unit = {},
    internal val onSessionCreated: () -> Unit = {},
    internal val onApplySystemPrompt: (String, String) -> Unit = { _, _ -> },
    internal val onRunStateChanged: (String, Boolean) -> Unit = { _, _ -> },
    private val onSessionAborted: (String) -> Unit = {},
    internal val pullRequestStatusStore: PullRequestStatusStore? = null,
    usesNetworkMonitor: Boolean = false,
    providerSettings: StateFlow<*>? = null,
    internal val eventStream: EventStream? = null,
    internal val autoResume: Boolean = false,
    catalogueUpdates: Flow<*>? = null,
    internal val awaitForeground: suspend () -> Unit = {},
    isMeteredNetwork: () -> Boolean = { false },
    private val videoNotSupportedMessage: String =
        "Video files cannot be sent directly. Remove the video and attach images instead.",
    private val workspaceAttachmentNoteTemplate: String =
        "[Attached file available in the workspace: %s]",
    internal val subagentDefaultTitle: String = "Subagent",
    internal val onCodexFastModeChanged: (Boolean) -> Unit = {},
    initialCodexFastMode: Boolean? = null,
    initialSendBehavior: String = "interrupt",
    private val runtimeCatalogue: () -> RuntimeModelCatalogue? = { null },
    private val isSessionRunning: (String) -> Boolean = { false },
) : ViewModel() {
    companion object {
        /**
         * Idle time of 150 seconds. After this much idle time, checkForStalledRun treats a running
         * run as possibly stalled, and diagnoseStalledRun checks the same limit again.
         */
        private const val HEALTH_TIMEOUT_MILLIS = 150_000L
    }

    // The constructor takes the runtime-aware repository type but stores it as the narrower
    // SessionRepository. Runtime-only features are reached by casting back with as?, which yields
    // null when a plain repository is stored.
    internal val backend: SessionRepository? = backend
    // Every idle and stall calculation reads this lambda, so they all share one millisecond
    // source.
    internal val clock: () -> Long = { System.currentTimeMillis() }

    // Set by updateSessionConfig. It stays 0 when no model, or no context limit, is known.
    internal var contextLimit = 0L
    internal var fastModeOption: String? = null
    internal var fastModeDefault = false
    // Guards scheduleReconnect so that at most one delayed resync is pending at a time.
    internal var reconnectScheduled = false
    // Raised by checkForStalledRun before it launches a diagnosis, and cleared in a finally block,
    // so checks never overlap.
    internal var stallCheckInFlight = false
    internal var eventStreamActive = false
    internal var stallCheckStartedAt = 0L
    // Set while the event stream is disconnected; reported by the stall diagnosis.
    internal var streamDisconnectReason: String? = null
    internal var lastEventId: String? = null
    internal var pendingReply: Pair<String, String>? = null
    internal var catalogueRequested = false

    // The server name comes from the backend's display name, or is empty when there is no backend.
    internal val uiState = MutableStateFlow(ChatUiState(serverName = this.backend?.displayName() ?: ""))
    val state: StateFlow<ChatUiState> = uiState.asStateFlow()

    // The value "queue" makes sendMessage defer new input while a run is active. Any other value,
    // such as the default "interrupt", sends at once unless the runtime itself queues prompts.
    private val _sendBehavior = MutableStateFlow(initialSendBehavior)
    val sendBehavior: StateFlow<String> = _sendBehavior.asStateFlow()

    /** The send behaviour as the behaviour picker sets it (SetBehaviorAction writes a Behavior's id). */
    @Suppress("UNCHECKED_CAST")
    val behaviorFlow: MutableStateFlow<Any?> get() = _sendBehavior as MutableStateFlow<Any?>

    init {
        MutableStateFlow("title")
    }

    internal val childSessions = MutableStateFlow<List<SessionListItem>>(emptyList())
    // Emptied whenever a session is selected or reset, so ids never carry over between sessions.
    internal val promptedMessageIds = linkedSetOf<String>()
    // Holds ids whose abort the backend confirmed; finishRun ignores these sessions. The set is
    // emptied on a session switch or reset, and removeAbortedSession drops a single id.
    internal val abortedSessionIds = linkedSetOf<String>()

    // Drafts waiting for the current run to finish.
    internal val queuedDrafts = MutableStateFlow<List<QueuedDraft>>(emptyList())

    // Drafts written before the session finished loading.
    internal val pendingDrafts = MutableStateFlow<List<QueuedDraft>>(emptyList())

    // User messages sent while a run was still going.
    internal val steeredPrompts = MutableStateFlow<List<QueuedPrompt>>(emptyList())

    // Holds the user's explicit fast-mode choice. When it is null, refreshFastModeState falls back
    // to fastModeDefault.
    internal var fastModeOverride: Boolean? = initialCodexFastMode
    // Keyed by part id. replaceMessages and finishRun copy the keys as previousPartIds before
    // clearing the map, and hand that copy to mergeMessages.
    internal val partBuffers = LinkedHashMap<String, String>()
    internal val messageRoles = LinkedHashMap<String, String>()
    internal val seenPartIds = linkedSetOf<String>()
    // Runs in viewModelScope, so monitoring stops when the view model is cleared.
    internal val connectionMonitor = ConnectionQualityMonitor(
        scope = viewModelScope,
        awaitForeground = awaitForeground,
        isMeteredNetwork = isMeteredNetwork,
    )
    // Starts at construction time, so a new instance is never idle at once. touchActivity
    // refreshes it.
    internal var lastActivityTime = clock()
    private var healthJob: Job? = null

    // Starts a collector only for each collaborator that was supplied. Backend work starts only
    // with a backend, and network monitoring only when usesNetworkMonitor is true.
    init {
        if (eventStream != null) {
            viewModelScope.launch { collectEventStream(eventStream) }
            viewModelScope.launch { collectEventStreamStatus(eventStream) }
        }
        if (catalogueUpdates != null) {
            viewModelScope.launch { observeCatalogueUpdates(catalogueUpdates) }
        }
        if (providerSettings != null) {
            viewModelScope.launch { observeProviderSettings(providerSettings) }
        }
        if (this.backend != null) {
            viewModelScope.launch { observeBackendState() }
            // The job is kept so onCleared can cancel it explicitly. The other launches end
            // together with viewModelScope.
            healthJob = viewModelScope.launch { monitorHealth() }
            viewModelScope.launch { observeSessionEvents() }
            if (usesNetworkMonitor) {
                connectionMonitor.startMonitoring { reconnectOnNetwork() }
                viewModelScope.launch { observeNetworkChanges() }
            }
            viewModelScope.launch { pollForUpdates() }
        }
    }

    override fun onCleared() {
        healthJob?.cancel()
    }

    // Matches by equality, so a null sessionId selects drafts that were written with no session.
    internal fun queuedPreviews(sessionId: String?, drafts: List<QueuedDraft>): List<QueuedMessagePreview> =
        drafts.filter { it.sessionId == sessionId }
            .map { QueuedMessagePreview(it.id, it.displayText) }

    // Applies the prompt only if no switch or reset has happened since the caller read the
    // generation. For example, a prompt captured at generation 3 is not applied after a switch has
    // raised the generation to 4. Once applied, the pending prompt is cleared so it is sent only
    // once.
    internal fun applyPendingSystemPrompt(sessionId: String, generation: Long) {
        if (uiState.value.generation != generation) return
        val prompt = uiState.value.pendingSystemPrompt ?: return
        onApplySystemPrompt(sessionId, prompt.text)
        uiState.update { it.copy(pendingSystemPrompt = null) }
    }

    // Fetches health and the transcript first, each inside runCatching, so a failure becomes a
    // Result instead of an exception. It then picks a single StallReason and either ends the run,
    // finishes it, or shows the diagnosis.
    private suspend fun diagnoseStalledRun(backend: SessionRepository, sessionId: String, idleMillis: Long) {
        val health = runCatching { backend.health() }
        val transcript = runCatching { backend.messages(sessionId) }
        val state = uiState.value
        // Checked again after the suspending fetches: while they ran, the user may have switched
        // session, the run may have ended, or new activity may have reset the idle clock.
        if (state.sessionId != sessionId || !state.isRunning ||
            clock() - lastActivityTime < HEALTH_TIMEOUT_MILLIS
        ) {
            return
        }
        // Counts as healthy only when the call succeeded and reported healthy. A failed call
        // leaves its error description in detail.
        val healthy = health.getOrNull()?.healthy == true
        var detail: String? = health.exceptionOrNull()?.let { describeError("Unknown error", it) }
        val disconnectReason = streamDisconnectReason
        val hasPermissions = state.permissions.isNotEmpty()
        val hasQuestions = state.questions.isNotEmpty()
        // If the transcript fetch failed, an empty TranscriptSummary is used, so the
        // transcript-based branches are skipped.
        val summary = transcript.map { analyzeTranscript(it) }.getOrElse { TranscriptSummary() }
        val reason: StallReason
        // Reasons are checked in this priority order: unreachable runtime, provider error, missed
        // completion, pending permission, pending question, disconnected stream, provider retry,
        // running tool, and finally no output. For example, a healthy runtime with a pending
        // permission yields AWAITING_PERMISSION with no detail, even if the stream is also
        // disconnected.
        if (!healthy) {
            reason = StallReason.RUNTIME_UNREACHABLE
        } else if (summary.hasProviderError) {
            reason = StallReason.PROVIDER_ERROR
            detail = summary.providerErrorMessage
        } else if (summary.completionMissed) {
            reason = StallReason.COMPLETION_MISSED
            detail = null
        } else if (hasPermissions) {
            reason = StallReason.AWAITING_PERMISSION
            detail = null
        } else if (hasQuestions) {
            reason = StallReason.AWAITING_QUESTION
            detail = null
        } else if (disconnectReason != null) {
            reason = StallReason.STREAM_DISCONNECTED
            detail = disconnectReason
        } else {
            val retry = state.runRetry
            if (retry != null) {
                reason = StallReason.PROVIDER_RETRYING
                detail = retry.message
            } else {
                // The name of the running tool becomes the detail. A non-null name selects
                // TOOL_RUNNING; otherwise the reason is NO_OUTPUT.
                detail = summary.runningToolName
                reason = if (detail != null) StallReason.TOOL_RUNNING else StallReason.NO_OUTPUT
            }
        }
        val diagnosis = StallDiagnosis(reason, detail, idleMillis)
        when (diagnosis.reason) {
            // A provider error ends the run locally, clears the diagnosis, shows the error, and
            // reloads the transcript with no previous part ids.
            StallReason.PROVIDER_ERROR -> {
                uiState.update {
                    it.copy(
                        isRunning = false,
                        awaitingResponse = false,
                        stallDiagnosis = null,
                        error = diagnosis.detail,
                    )
                }
                val currentBackend = this.backend
                if (currentBackend != null) {
                    // Queued texts and steered ids are read now, before the launch, so the reload
                    // merges against the state as it was when the diagnosis was made.
                    val queued = queuedTexts(sessionId)
                    val steered = steeredMessageIds(sessionId)
                    viewModelScope.launch {
                        reloadMessages(currentBackend, sessionId, emptySet(), queued, steered)
                    }
                }
            }
            // A missed completion is handled as if the completion event had arrived.
            StallReason.COMPLETION_MISSED -> finishRun(sessionId)
            else -> {
                // Other reasons are only shown to the user. The transcript is reloaded only when
                // the reason first becomes NO_OUTPUT, so repeated checks do not refetch every
                // time.
                val previousReason = uiState.value.stallDiagnosis?.reason
                uiState.update { it.copy(stallDiagnosis = diagnosis) }
                if (diagnosis.reason == StallReason.NO_OUTPUT && previousReason != StallReason.NO_OUTPUT) {
                    loadMessages(sessionId)
                }
            }
        }
    }

    // onSessionAborted always fires first. The backend abort is attempted only on a runtime
    // repository that reports supportsAbort, and a thrown error counts as not aborted.
    private suspend fun abortSessionRun(sessionId: String, backend: SessionRepository) {
        onSessionAborted(sessionId)
        val runtime = backend as? RuntimeSessionRepository ?: return
        val capabilities = runtime.capabilities()
        if (capabilities == null || !capabilities.supportsAbort) return
        val aborted = runCatching { backend.abortSession(sessionId) }.getOrDefault(false)
        if (aborted) {
            // Once the id is recorded, later finishRun calls for this session do nothing until the
            // id is removed.
            abortedSessionIds.add(sessionId)
            // Streaming and run flags are cleared only if the aborted session is still the one on screen.
            if (uiState.value.sessionId == sessionId) {
                uiState.update { current ->
                    current.copy(
                        messages = current.messages.map { if (it.isStreaming) it.copy(isStreaming = false) else it },
                        isRunning = false,
                        awaitingResponse = false,
                    )
                }
            }
        }
    }

    // The fetch is wrapped in runCatching here, so if messages throws, uiState is left
    // unchanged.
    private suspend fun fetchSessionMessages(sessionId: String, backend: SessionRepository) {
        val items = runCatching { backend.messages(sessionId) }.getOrElse { return }.mapNotNull { toUiMessage(it) }
        val queued = queuedTexts(sessionId)
        val steered = steeredMessageIds(sessionId)
        // The session id is compared inside the update lambda because the user may have switched
        // sessions while the fetch was suspended.
        uiState.update { current ->
            if (current.sessionId == sessionId) {
                current.copy(
                    messages = mergeMessages(items, current.messages, queuedTexts = queued, steeredIds = steered),
                )
            } else {
                current
            }
        }
    }

    // API exceptions are classified by HTTP status and other errors by their message text. Only a
    // transient connection failure schedules a resync, 5000 ms later.
    /** handleOperationFailure, under the name the session coroutines call it. */
    internal fun reportError(error: Throwable) = handleOperationFailure(error)

    internal fun handleOperationFailure(error: Throwable) {
        uiState.update { it.copy(error = describeError("OpenCode operation failed", error)) }
        val kind = if (error is OpenCodeApiException) {
            ErrorClassifier.classifyStatus(error.statusCode)
        } else {
            ErrorClassifier.classify(error.message)
        }
        if (kind == ErrorKind.TRANSIENT_CONNECTION) {
            scheduleReconnect(5000L)
        }
    }

    // Drops only workspace-path attachments that are PDFs or images, and only when the model is
    // known and acceptsInput returns false for that kind. When the model is unknown (no catalogue,
    // a different runtime, or missing ids), every attachment is kept. Survivors have workspacePath
    // nulled.
    internal fun filterSupportedAttachments(
        attachments: List<PromptAttachment>,
        providerId: String?,
        modelId: String?,
    ): List<PromptAttachment> {
        var model: OpenCodeModel? = null
        if (modelId != null) {
            // A catalogue that belongs to another runtime is ignored, which leaves model null.
            val catalogue = runtimeCatalogue()?.takeIf { it.runtimeId == backend?.runtimeId() }
            if (catalogue != null) {
                model = catalogue.providers.all.firstOrNull { it.id == providerId }?.models?.get(modelId)
            }
        }
        // Workspace files the model cannot read are left to the attachment note in the prompt text.
        return attachments.filterNot { attachment ->
            if (attachment.workspacePath.isNullOrBlank()) return@filterNot false
            // Parameters and case are removed before matching; for example "Image/PNG; q=1"
            // becomes "image/png", which gives kind "image".
            val mime = attachment.mime.substringBefore(';').trim().lowercase()
            val kind = when {
                mime == "application/pdf" -> "pdf"
                mime.startsWith("image/") -> "image"
                else -> return@filterNot false
            }
            // With a null model the comparison is null == false, which is false, so the attachment
            // is kept.
            model?.acceptsInput(kind) == false
        }.map { it.copy(workspacePath = null) }
    }

    // Returns true when there is no session or when the fetch succeeded. On success it marks the
    // session loaded, clears the error and interrupted flag, and flushes pending drafts. On
    // failure it leaves the state untouched and returns false.
    internal suspend fun resyncCurrentSession(backend: SessionRepository): Boolean {
        var synced = true
        val sessionId = uiState.value.sessionId
        if (sessionId != null) {
            val result = runCatching { backend.messages(sessionId) }
            synced = result.isSuccess
            if (synced) {
                replaceMessages(sessionId, result.getOrThrow())
            }
        }
        if (synced) {
            uiState.update { it.copy(isLoaded = true, error = null, streamInterrupted = false) }
            flushPendingDrafts()
        }
        return synced
    }

    // True only when the last message is not from the user, at least one non-user message has an
    // id outside knownIds, and the last message has an error or a completed time. For example,
    // with knownIds {a1}, [u1, a1 completed] gives false, while [u1, a1, u2, a2 completed] gives
    // true.
    internal fun hasFinishedAssistantTurn(messages: List<OpenCodeMessage>, knownIds: Set<String>): Boolean {
        val info = messages.lastOrNull()?.info ?: return false
        if (info.role == "user") return false
        if (messages.none { it.info.role != "user" && it.info.id !in knownIds }) return false
        return info.error != null || info.time.completed != null
    }

    // Falls back from the session's own directory, to the current session directory, to the
    // selected workspace path.
    internal fun directoryFor(item: SessionListItem): String? =
        item.session.directory ?: uiState.value.sessionDirectory ?: uiState.value.selectedWorkspacePath

    // A blank id resets instead of selecting. Otherwise this raises the generation, clears
    // per-session buffers, and shows steered prompts and showInChat drafts before any transcript
    // arrives. It then loads settings (top-level sessions only), messages and content.
    fun selectSession(
        sessionId: String,
        title: String,
        parentSession: ParentSession? = null,
        directory: String?,
        readOnly: Boolean = false,
        sessionLabel: String? = null,
    ) {
        val backend = backend ?: return
        if (sessionId.isBlank()) {
            resetSession()
            return
        }
        val switching = uiState.value.sessionId != sessionId
        val runningRemotely = switching && isSessionRunning(sessionId)
        if (switching) {
            abortedSessionIds.clear()
        }
        // The generation is raised before anything else so that work started for the earlier
        // selection sees a mismatch.
        uiState.update { current ->
            current.copy(
                generation = current.generation + 1L,
                pendingSystemPrompt = null,
                dismissedTodoBarId = if (switching) null else current.dismissedTodoBarId,
            )
        }
        partBuffers.clear()
        messageRoles.clear()
        lastEventId = null
        seenPartIds.clear()
        promptedMessageIds.clear()
        val pendingTexts = pendingDrafts.value.filter { it.sessionId == sessionId }.map { it.text }
        val steeredMessages = steeredPrompts.value.filter { it.sessionId == sessionId }.map { it.message }
        // A draft without a messageId gets a new random id on every call, so its bubble id changes
        // from one selection to the next.
        val shownDrafts = (queuedDrafts.value + pendingDrafts.value)
            .filter { it.sessionId == sessionId && it.showInChat }
            .map { draft ->
                val id = draft.messageId ?: UUID.randomUUID().toString()
                // A draft with empty text shows only its attachments, with no text part.
                val text = draft.text.takeIf { it.isNotEmpty() }
                val parts = text?.let { listOf(TextPart(UUID.randomUUID().toString(), it)) } ?: emptyList()
                MessageItem(
                    id = id,
                    isUser = true,
                    parts = parts,
                    attachments = draft.attachments,
                    imagePreviews = draft.previews,
                )
            }
        val messages = steeredMessages + shownDrafts
        uiState.update { current ->
            current.copy(
                sessionId = sessionId,
                sessionTitle = title,
                parentSession = parentSession,
                readOnly = readOnly,
                messages = messages,
                permissions = emptyList(),
                pendingQuestions = emptyList(),
                isLoaded = false,
                isRunning = if (switching) runningRemotely else current.isRunning,
                isLoading = true,
                awaitingResponse = if (switching) runningRemotely else current.awaitingResponse,
                sessionDirectory = directory?.takeUnless { it.isBlank() },
                pendingTexts = pendingTexts,
                hasPendingDrafts = pendingTexts.isNotEmpty(),
                queuedMessages = queuedPreviews(sessionId, queuedDrafts.value),
                sessionNotice = null,
                error = null,
                sessionLabel = sessionLabel ?: if (switching) null else current.sessionLabel,
            )
        }
        // For a session already running elsewhere, the idle clock restarts now, so the stall check
        // does not measure from an older time.
        if (runningRemotely) {
            touchActivity()
        }
        // Child sessions opened with a parent skip the settings load.
        if (parentSession == null) {
            val isCodex = (backend as? RuntimeSessionRepository)?.backendType() == BackendType.CODEX
            viewModelScope.launch { loadSessionSettings(backend, sessionId, isCodex) }
        }
        loadMessages(sessionId)
        // Unlike shownDrafts, this includes every draft for the session whatever its showInChat
        // flag, and duplicate texts collapse into one.
        val knownTexts = (queuedDrafts.value + pendingDrafts.value)
            .filter { it.sessionId == sessionId }
            .mapTo(LinkedHashSet()) { it.text }
        viewModelScope.launch { loadSessionContent(backend, sessionId, readOnly, knownTexts) }
    }

    // The diagnosis is written only when one is set, so calls during normal streaming do not emit
    // a new state.
    fun touchActivity() {
        lastActivityTime = clock()
        if (uiState.value.stallDiagnosis != null) {
            uiState.update { it.copy(stallDiagnosis = null) }
        }
    }

    // Counts user messages that are neither steered prompts nor draft bubbles. For example, 5 user
    // messages, of which one is steered and one belongs to a draft, give 3.
    fun countSentUserMessages(messages: List<MessageItem>): Int {
        val steeredIds = steeredPrompts.value.mapTo(LinkedHashSet()) { it.message.id }
        val draftIds = (queuedDrafts.value + pendingDrafts.value).mapNotNull { it.messageId }
        val excluded = steeredIds + draftIds
        return messages.count { it.isUser && it.id !in excluded }
    }

    fun abortRun(sessionId: String) {
        val backend = this.backend ?: return
        viewModelScope.launch { abortSessionRun(sessionId, backend) }
    }

    // Fast mode is available exactly when an option is set. It is enabled when available and
    // either the override or, if that is null, the default is true. For example: option set,
    // override null, default true gives enabled.
    fun refreshFastModeState() {
        val available = fastModeOption != null
        uiState.update {
            it.copy(
                fastModeAvailable = available,
                fastModeEnabled = available && (fastModeOverride ?: fastModeDefault),
            )
        }
    }

    fun loadMessages(sessionId: String) {
        val backend = this.backend ?: return
        viewModelScope.launch { fetchSessionMessages(sessionId, backend) }
    }

    fun setStatusMessage(msg: String?) {
        uiState.update { it.copy(inputUpdatePending = false, inputSelectionPending = false, error = msg) }
    }

    // Acts only for an OpenCode (or untyped) runtime whose catalogue matches the current runtime
    // and is not stale. It also needs both a provider and a model to be selected, and the provider
    // to offer models that no longer include the selected one. In that case it switches to the
    // selected provider's own default while that provider is connected and offers it, else to the
    // catalogue default if its provider is connected and offers that model, and clears the
    // selection otherwise. In every other case it changes nothing.
    fun applyDefaultModel() {
        val state = uiState.value
        val catalogue = runtimeCatalogue() ?: return
        val providerId = state.selectedProviderId
        val backend = this.backend
        val runtimeId = backend?.runtimeId()
        val runtime = backend as? RuntimeSessionRepository
        // A runtime that reports no backend type is treated as OpenCode.
        val isOpenCode = runtime == null || runtime.backendType() == null ||
            runtime.backendType() == BackendType.OPEN_CODE
        val providers = catalogue.providers
        // Falls back to the runtime's default model when the selected one is no longer offered.
        val selection: ModelSelection? =
            if (isOpenCode && runtimeId != null && catalogue.runtimeId == runtimeId && !catalogue.isStale) {
                val modelId = state.selectedModelId
                if (providerId != null && modelId != null) {
                    val provider = providers.all.firstOrNull { it.id == providerId }
                    if (provider != null && provider.models.isNotEmpty() && !provider.models.containsKey(modelId)) {
                        val own = providerId.takeIf { it in providers.connected && provider.models.containsKey(providers.default[it]) }
                        val defaultProviderId = own ?: catalogue.defaultProviderId
                        val defaultModelId = if (own != null) providers.default[own] else catalogue.defaultModelId
                        if (defaultProviderId != null && defaultModelId != null) {
                            val fallback = providers.all.firstOrNull {
                                it.id == defaultProviderId && providers.connected.contains(it.id)
                            }
                            if (fallback?.models?.containsKey(defaultModelId) == true) {
                                ModelSelection(defaultProviderId, defaultModelId)
                            } else {
                                ModelSelection(null, null)
                            }
                        } else {
                            ModelSelection(null, null)
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        if (selection == null) return
        val model = selection.modelId?.let { modelId ->
            providers.all.firstOrNull { it.id == selection.providerId }?.models?.get(modelId)
        }
        // A cleared selection, or a model without a context limit, gives a limit of 0.
        val contextLimit = model?.limit?.context ?: 0L
        // Passes a null fast-mode option with a false default, so refreshFastModeState then
        // reports fast mode as unavailable.
        updateSessionConfig(selection.providerId, selection.modelId, state.selectedAgent, contextLimit, null, false, null)
    }

    // Only one resync can be pending at a time. The flag is cleared before the resync runs, so a
    // failure inside the resync can schedule another. streamInterrupted is cleared at once.
    fun scheduleReconnect(delayMillis: Long) {
        if (reconnectScheduled) return
        reconnectScheduled = true
        uiState.update { it.copy(streamInterrupted = false) }
        viewModelScope.launch {
            delay(delayMillis)
            reconnectScheduled = false
            backend?.let { resyncCurrentSession(it) }
        }
    }

    // The fields are stored before refreshFastModeState reads them. The selected variant survives
    // only when both the provider and the model are unchanged; any change sets it to null.
    fun updateSessionConfig(
        providerId: String?,
        modelId: String?,
        agent: String?,
        contextLimit: Long,
        fastModeOption: String?,
        fastModeDefault: Boolean,
        fastModeDescription: String?,
    ) {
        this.contextLimit = contextLimit
        this.fastModeOption = fastModeOption
        this.fastModeDefault = fastModeDefault
        uiState.update { current ->
            current.copy(
                selectedVariant = if (providerId == current.selectedProviderId && modelId == current.selectedModelId) {
                    current.selectedVariant
                } else {
                    null
                },
                fastModeDescription = fastModeDescription,
                selectedProviderId = providerId,
                selectedModelId = modelId,
                selectedAgent = agent,
            )
        }
        refreshFastModeState()
    }

    fun setWorkspacePathIfNoSession(path: String?) {
        if (uiState.value.sessionId != null) return
        uiState.update { it.copy(selectedWorkspacePath = path) }
    }

    // Input is ignored for read-only sessions, and when it is empty with no attachments. Video is
    // rejected. What remains follows one of four paths: a known slash command, a pending draft
    // before load, a queued draft while running, or an immediate send.
    fun sendMessage(
        text: String,
        isResend: Boolean,
        messageId: String?,
        displayText: String?,
        reuseMessage: Boolean,
    ) {
        if (uiState.value.readOnly) return
        val trimmed = text.trim()
        val attachments = uiState.value.attachments
        // Captured before the new bubble is added, so sendPrompt can tell server messages that
        // arrive later from the ones already shown.
        val previousMessageIds = uiState.value.messages.map { it.id }.toSet()
        val previews = uiState.value.imagePreviews
        // Keyed by filename, so a later image with the same name overwrites an earlier entry.
        val previewsByName: Map<String, Bitmap> = attachments
            .filter { it.mime.startsWith("image/") }
            .mapIndexedNotNull { index, attachment ->
                previews.getOrNull(index)?.let { attachment.filename to it }
            }
            .toMap()
        if (trimmed.isEmpty() && attachments.isEmpty()) return
        if (attachments.any { it.mime.startsWith("video/", ignoreCase = true) }) {
            uiState.update { it.copy(error = videoNotSupportedMessage) }
            return
        }
        // Only attachments with a URL are uploaded or stored in drafts. Workspace files reach the
        // model through the note text instead.
        val uploadable = attachments.filter { it.url.isNotBlank() }
        val workspaceFiles = attachments.filter { !it.workspacePath.isNullOrBlank() }
        // A resend skips the notes because a queued draft's text already contains them. For
        // example, "fix" with one workspace file becomes "fix", a blank line, then the formatted
        // note.
        val outgoing = if (isResend || workspaceFiles.isEmpty()) {
            trimmed
        } else {
            val notes = workspaceFiles.joinToString("\n") {
                String.format(workspaceAttachmentNoteTemplate, it.workspacePath)
            }
            if (trimmed.isNotBlank()) trimmed + "\n\n" + notes else notes
        }
        val backend = this.backend
        if (backend == null) {
            uiState.update { it.copy(error = "OpenCode connection is not configured") }
            return
        }

        // A leading "/name" runs a known command or skill instead of a prompt.
        var slashCommand: Pair<String, String>? = null
        // Only the first line names the command. For example, "/review fast\nmore" gives name
        // "review", inline "fast", rest "more", and arguments "fast\nmore". A lone "/" gives an
        // empty name and an unknown name matches nothing; in both cases the text is sent as an
        // ordinary prompt.
        if (trimmed.startsWith("/")) {
            val newline = trimmed.indexOf('\n')
            val firstLine = if (newline == -1) trimmed else trimmed.substring(0, newline)
            val tokens = firstLine.split(" ")
            val name = tokens.firstOrNull()?.let { it.trimStart('/').trim() } ?: ""
            if (name.isNotEmpty()) {
                val inlineArguments = tokens.drop(1).joinToString(" ")
                val rest = if (newline == -1) "" else trimmed.substring(newline + 1)
                val arguments = if (inlineArguments.isNotEmpty() && rest.isNotEmpty()) {
                    inlineArguments + "\n" + rest
                } else {
                    inlineArguments + rest
                }
                val state = uiState.value
                if (state.commands.any { it.name == name } || state.skills.any { it.name == name }) {
                    slashCommand = name to arguments
                }
            }
        }

        if (slashCommand != null) {
            val (name, arguments) = slashCommand
            if (!uiState.value.readOnly) {
                val argumentText = arguments.takeUnless { it.isBlank() }
                val commandText = "/" + name + (argumentText?.let { " $it" } ?: "")
                val knownIds = uiState.value.messages.map { it.id }.toSet()
                // Before the session loads, the command waits as a pending draft. With
                // reuseMessage, the existing bubble stays and the draft carries the caller's id.
                if (!uiState.value.isLoaded) {
                    val message = MessageItem(
                        isUser = true,
                        parts = listOf(TextPart(UUID.randomUUID().toString(), commandText)),
                    )
                    pendingDrafts.update { drafts ->
                        drafts + QueuedDraft(
                            messageId = if (reuseMessage) messageId else message.id,
                            text = commandText,
                            displayText = commandText,
                            attachments = emptyList(),
                            previews = emptyList(),
                            sessionId = uiState.value.sessionId,
                        )
                    }
                    uiState.update { current ->
                        current.copy(
                            messages = if (reuseMessage) current.messages else current.messages + message,
                            pendingTexts = current.pendingTexts + commandText,
                            hasPendingDrafts = true,
                        )
                    }
                } else {
                    val message = MessageItem(
                        isUser = true,
                        parts = listOf(TextPart(UUID.randomUUID().toString(), commandText)),
                    )
                    val queuesWhileRunning =
                        (backend as? RuntimeSessionRepository)?.capabilities()?.queuesPromptsWhileRunning == true
                    // Sends now when no run is active, or when sendBehavior is not "queue" and the
                    // runtime does not queue prompts itself. For example, "interrupt" on a runtime
                    // that does not queue, with a run active, sends immediately with wasRunning
                    // true. Otherwise the command is queued locally.
                    if ((_sendBehavior.value != "queue" && !queuesWhileRunning) || !uiState.value.isRunning) {
                        val wasRunning = uiState.value.isRunning
                        uiState.update { current ->
                            current.copy(
                                messages = if (reuseMessage) current.messages else current.messages + message,
                                isRunning = true,
                                awaitingResponse = true,
                                inputText = "",
                                runRetry = null,
                                error = null,
                            )
                        }
                        touchActivity()
                        val generation = uiState.value.generation
                        viewModelScope.launch {
                            sendCommand(backend, generation, wasRunning, name, arguments, knownIds)
                        }
                    } else {
                        // A queued command appears in the chat only when it reuses an existing
                        // message.
                        updateQueuedDrafts { drafts ->
                            drafts + QueuedDraft(
                                messageId = if (reuseMessage) messageId else null,
                                text = commandText,
                                displayText = commandText,
                                attachments = emptyList(),
                                previews = emptyList(),
                                sessionId = uiState.value.sessionId,
                                showInChat = reuseMessage,
                            )
                        }
                    }
                }
            }
            return
        }

        // Before the session loads, the message is shown and stored as a pending draft together
        // with its previews, and the composer's attachments are cleared.
        if (!uiState.value.isLoaded) {
            val message = MessageItem(
                isUser = true,
                parts = listOf(TextPart(UUID.randomUUID().toString(), outgoing)),
                attachments = attachments,
                imagePreviews = uiState.value.imagePreviews,
            )
            pendingDrafts.update { drafts ->
                drafts + QueuedDraft(
                    messageId = if (reuseMessage) messageId else message.id,
                    text = outgoing,
                    displayText = displayText ?: trimmed,
                    attachments = uploadable,
                    previews = uiState.value.imagePreviews,
                    sessionId = uiState.value.sessionId,
                )
            }
            uiState.update { current ->
                current.copy(
                    messages = if (reuseMessage) current.messages else current.messages + message,
                    attachments = emptyList(),
                    imagePreviews = emptyList(),
                    pendingTexts = current.pendingTexts + outgoing,
                    hasPendingDrafts = true,
                )
            }
            return
        }

        // Text that is only attachments produces no text part.
        val parts = outgoing.takeIf { it.isNotEmpty() }
            ?.let { listOf(TextPart(UUID.randomUUID().toString(), it)) }
            ?: emptyList()
        val message = MessageItem(
            isUser = true,
            parts = parts,
            attachments = attachments,
            imagePreviews = uiState.value.imagePreviews,
        )
        val queuesWhileRunning =
            (backend as? RuntimeSessionRepository)?.capabilities()?.queuesPromptsWhileRunning == true
        if ((_sendBehavior.value != "queue" && !queuesWhileRunning) || !uiState.value.isRunning) {
            val wasRunning = uiState.value.isRunning
            uiState.update { current ->
                current.copy(
                    messages = if (reuseMessage) current.messages else current.messages + message,
                    isRunning = true,
                    awaitingResponse = true,
                    inputText = "",
                    attachments = emptyList(),
                    imagePreviews = emptyList(),
                    runRetry = null,
                    error = null,
                )
            }
            // With reuseMessage this is the caller's id, which may be null, so the bubble lookup
            // below can find nothing.
            val outgoingId = if (reuseMessage) messageId else message.id
            // A prompt sent while a run is active is recorded as steered, together with how many
            // user messages were sent before it and how many of this session's steered prompts are
            // still shown. steeredMessageIds later uses these counts to decide when the server has
            // answered it.
            if (wasRunning) {
                val sessionId = uiState.value.sessionId
                if (sessionId != null) {
                    val messages = uiState.value.messages
                    val sent = messages.lastOrNull { it.id == outgoingId }
                    if (sent != null && (sent.text.isNotBlank() || sent.attachments.isNotEmpty())) {
                        steeredPrompts.update { prompts ->
                            val others = prompts.filter { it.message.id != sent.id }
                            val ids = messages.mapTo(LinkedHashSet()) { it.id }
                            // The minus one removes this message from the count. For example, 4
                            // counted user messages give a stored count of 3.
                            val sentCount = countSentUserMessages(messages) - 1
                            val preceding = others.count { it.sessionId == sessionId && it.message.id in ids }
                            others + QueuedPrompt(sessionId, sent, sentCount, preceding)
                        }
                    }
                }
            }
            touchActivity()
            // The generation is captured so sendPrompt can detect a session switch that happens
            // while it runs.
            val generation = uiState.value.generation
            viewModelScope.launch {
                sendPrompt(
                    backend,
                    generation,
                    wasRunning,
                    outgoing,
                    uploadable,
                    previewsByName,
                    previousMessageIds,
                    outgoingId,
                )
            }
            return
        }
        // When queued, only the composer's attachments are cleared here; the input text is left as
        // it is.
        updateQueuedDrafts { drafts ->
            drafts + QueuedDraft(
                messageId = if (reuseMessage) messageId else null,
                text = outgoing,
                displayText = displayText ?: trimmed,
                attachments = uploadable,
                previews = uiState.value.imagePreviews,
                sessionId = uiState.value.sessionId,
                showInChat = reuseMessage,
            )
        }
        uiState.update { it.copy(attachments = emptyList(), imagePreviews = emptyList()) }
    }

    fun clearInput() {
        uiState.update {
            it.copy(inputUpdatePending = true, inputSelectionPending = false, inputText = "", error = null)
        }
    }

    fun isTransientConnectionError(): Boolean {
        val error = uiState.value.error ?: return false
        return ErrorClassifier.classify(error) == ErrorKind.TRANSIENT_CONNECTION
    }

    fun acknowledgeInputUpdate() {
        uiState.update { it.copy(inputUpdatePending = false, inputSelectionPending = false) }
    }

    // Records the message's role, then appends an error part (id plus "-error") unless the error
    // is an abort or an error part already exists. File parts become attachments with default name
    // and type. Returns null when there is nothing to show.
    internal fun toUiMessage(message: OpenCodeMessage): MessageItem? {
        messageRoles[message.info.id] = message.info.role
        var parts: List<MessagePart> = message.parts.mapNotNull { toMessagePart(it, message.info.id) }
        val id = message.info.id
        val error = message.info.error
        if (error != null && !error.isAbort()) {
            val errorText = error.message
            if (errorText != null && parts.none { it is ErrorPart }) {
                parts = parts + ErrorPart(id + "-error", errorText)
            }
        }
        val attachments = message.parts.mapNotNull { part ->
            if (part.type == "file") {
                PromptAttachment(
                    part.filename ?: "attachment",
                    part.mime ?: "application/octet-stream",
                    part.url ?: "",
                )
            } else {
                null
            }
        }
        if (parts.isEmpty() && attachments.isEmpty()) return null
        return MessageItem(
            id = message.info.id,
            isUser = message.info.role == "user",
            parts = parts,
            attachments = attachments,
            createdAt = message.info.time.created,
            completedAt = message.info.time.completed,
            isStreaming = false,
        )
    }

    // The new list is read through updateAndGet, so the previews reflect exactly this transform.
    fun updateQueuedDrafts(transform: (List<QueuedDraft>) -> List<QueuedDraft>) {
        val updated = queuedDrafts.updateAndGet(transform)
        uiState.update { it.copy(queuedMessages = queuedPreviews(it.sessionId, updated)) }
    }

    fun setInputText(text: String) {
        uiState.update { it.copy(inputUpdatePending = true, inputSelectionPending = false, inputText = text) }
    }

    // An unknown id whose text matches the latest user bubble renames that bubble, for example
    // local id L showing "hi" becomes server id S, without touching the run flags. Any other
    // unknown id is appended as a streaming assistant message. A known id has its parts replaced,
    // and streams only if it is not a user message.
    fun upsertStreamingMessage(messageId: String, parts: List<MessagePart>) {
        uiState.update { current ->
            val messages = current.messages
            val index = messages.indexOfFirst { it.id == messageId }
            if (index < 0) {
                val text = parts.filterIsInstance<TextPart>().joinToString("") { it.text }
                // The server echoes a sent user message under its own id.
                val echoIndex = messages.indexOfLast { it.isUser && it.text == text }
                if (text.isNotBlank() && echoIndex >= 0) {
                    val updated = messages.toMutableList()
                    updated[echoIndex] = updated[echoIndex].copy(id = messageId)
                    current.copy(messages = updated)
                } else {
                    current.copy(
                        messages = messages + MessageItem(
                            id = messageId,
                            isUser = false,
                            parts = parts,
                            isStreaming = true,
                        ),
                        isRunning = true,
                        awaitingResponse = false,
                        runRetry = null,
                    )
                }
            } else {
                val existing = messages[index]
                val updated = messages.toMutableList()
                updated[index] = existing.copy(parts = parts, isStreaming = !existing.isUser)
                current.copy(
                    messages = updated,
                    isRunning = true,
                    awaitingResponse = false,
                    runRetry = null,
                )
            }
        }
    }

    fun addAttachment(attachment: PromptAttachment, preview: Bitmap) {
        uiState.update { current ->
            current.copy(
                attachments = current.attachments + attachment,
                imagePreviews = current.imagePreviews + preview,
            )
        }
    }

    // Messages for a session other than the one shown are ignored. Part ids are copied before the
    // buffer is cleared, and the session is checked again inside the update.
    fun replaceMessages(sessionId: String, messages: List<OpenCodeMessage>) {
        if (uiState.value.sessionId != sessionId) return
        val previousPartIds = partBuffers.keys.toSet()
        partBuffers.clear()
        val items = messages.mapNotNull { toUiMessage(it) }
        val queued = queuedTexts(sessionId)
        val steered = steeredMessageIds(sessionId)
        uiState.update { current ->
            if (current.sessionId == sessionId) {
                current.copy(messages = mergeMessages(items, current.messages, previousPartIds, queued, steered))
            } else {
                current
            }
        }
    }

    // Launches a diagnosis only when there is a backend, a session, an active run, no check
    // already in flight, and at least 150000 ms of idle time. For example, activity 160 seconds
    // ago gives an idle time of 160000, which passes.
    fun checkForStalledRun() {
        val backend = this.backend ?: return
        val state = uiState.value
        val sessionId = state.sessionId ?: return
        if (state.isRunning && !stallCheckInFlight) {
            val idleMillis = clock() - lastActivityTime
            if (idleMillis < HEALTH_TIMEOUT_MILLIS) return
            stallCheckInFlight = true
            stallCheckStartedAt = clock()
            viewModelScope.launch {
                try {
                    diagnoseStalledRun(backend, sessionId, idleMillis)
                } finally {
                    stallCheckInFlight = false
                }
            }
        }
    }

    fun removeAbortedSession(id: String) {
        abortedSessionIds.remove(id)
    }

    // Moves the current session's pending drafts to the end of the queue, clears pending texts,
    // and tries to send the first one. A null session matches drafts written with no session.
    fun flushPendingDrafts() {
        if (uiState.value.readOnly) return
        val sessionId = uiState.value.sessionId
        val drafts = pendingDrafts.value
        val forSession = drafts.filter { it.sessionId == sessionId }
        if (forSession.isEmpty()) return
        pendingDrafts.value = drafts.filter { it.sessionId != sessionId }
        updateQueuedDrafts { it + forSession }
        uiState.update { it.copy(pendingTexts = emptyList(), hasPendingDrafts = false) }
        sendNextQueued()
    }

    // Runs only while idle. It takes the first draft for the session, restores its attachments and
    // previews into the composer, and resends it with isResend true so workspace notes are not
    // added twice.
    fun sendNextQueued() {
        if (uiState.value.readOnly) return
        if (uiState.value.isRunning) return
        val sessionId = uiState.value.sessionId
        val queue = queuedDrafts.value
        val index = queue.indexOfFirst { it.sessionId == sessionId }
        if (index < 0) return
        val draft = queue[index]
        // The list minus operator removes only the first draft equal to this one.
        updateQueuedDrafts { drafts -> drafts - draft }
        uiState.update { it.copy(attachments = draft.attachments, imagePreviews = draft.previews) }
        sendMessage(draft.text, true, draft.messageId, draft.displayText, draft.showInChat)
    }

    // Ignored for sessions whose abort was confirmed. Otherwise it ends streaming and the run
    // flags, reloads the transcript against the part ids that were buffered, and then sends the
    // next queued draft.
    fun finishRun(sessionId: String) {
        if (abortedSessionIds.contains(sessionId)) return
        val previousPartIds = partBuffers.keys.toSet()
        partBuffers.clear()
        uiState.update { current ->
            current.copy(
                messages = current.messages.map { if (it.isStreaming) it.copy(isStreaming = false) else it },
                isRunning = false,
                awaitingResponse = false,
            )
        }
        val backend = this.backend
        if (backend != null) {
            val queued = queuedTexts(sessionId)
            val steered = steeredMessageIds(sessionId)
            viewModelScope.launch { reloadMessages(backend, sessionId, previousPartIds, queued, steered) }
        }
        // Fires on every finished run, not only for a newly created session.
        onSessionCreated()
        sendNextQueued()
    }

    // Clears all per-session bookkeeping and raises the generation. Pending and queued drafts are
    // kept; those written with no session are shown again as pending texts and queue previews.
    fun resetSession() {
        partBuffers.clear()
        messageRoles.clear()
        lastEventId = null
        seenPartIds.clear()
        promptedMessageIds.clear()
        abortedSessionIds.clear()
        val pendingTexts = pendingDrafts.value.filter { it.sessionId == null }.map { it.text }
        uiState.update { current ->
            current.copy(
                sessionId = null,
                generation = current.generation + 1L,
                pendingSystemPrompt = null,
                sessionTitle = "",
                parentSession = null,
                readOnly = false,
                messages = emptyList(),
                permissions = emptyList(),
                pendingQuestions = emptyList(),
                isRunning = false,
                inputUpdatePending = false,
                inputSelectionPending = false,
                awaitingResponse = false,
                inputText = "",
                dismissedTodoBarId = null,
                imagePreviews = emptyList(),
                sessionDirectory = null,
                pendingTexts = pendingTexts,
                hasPendingDrafts = pendingTexts.isNotEmpty(),
                queuedMessages = queuedPreviews(null, queuedDrafts.value),
                sessionNotice = null,
                error = null,
            )
        }
    }

    // The session that is open now becomes the parent of the new one. Opening from no session
    // gives a top-level session.
    fun openSession(sessionId: String, title: String, directory: String?, readOnly: Boolean) {
        val state = uiState.value
        val currentId = state.sessionId
        selectSession(
            sessionId,
            title,
            if (currentId != null) ParentSession(currentId, state.sessionTitle, state.sessionDirectory) else null,
            directory,
            readOnly,
        )
    }

    // Returned as a set, so duplicate texts collapse and first-seen order is kept.
    fun queuedTexts(sessionId: String?): LinkedHashSet<String> =
        queuedDrafts.value.filter { it.sessionId == sessionId }.mapTo(LinkedHashSet()) { it.text }

    // A null id gives an empty set. For the session on screen, steered prompts are first pruned;
    // other sessions' prompts are returned unpruned.
    fun steeredMessageIds(sessionId: String?): LinkedHashSet<String> {
        val prompts: List<QueuedPrompt> = if (sessionId == null) {
            emptyList()
        } else {
            if (sessionId == uiState.value.sessionId) {
                val messages = uiState.value.messages
                val ids = messages.mapTo(LinkedHashSet()) { it.id }
                val sentCount = countSentUserMessages(messages)
                // Drop prompts whose message is gone or that the server has already answered.
                steeredPrompts.update { current ->
                    current.filterNot {
                        // A prompt is dropped when its bubble is gone or when more user messages
                        // have been sent since it than it had predecessors. For example, a stored
                        // count of 3 with 1 preceding and a current count of 5 gives 2 > 1, so it
                        // is dropped.
                        it.sessionId == sessionId &&
                            (it.message.id !in ids || sentCount - it.userMessageCount > it.precedingCount)
                    }
                }
            }
            steeredPrompts.value.filter { it.sessionId == sessionId }
        }
        return prompts.mapTo(LinkedHashSet()) { it.message.id }
    }

    // Chat events: the message shown alone (a subagent's run), the parts buffered per
    // message while they stream, and whether the single-message view has loaded.
    internal var selectedMessageId: String? = null
    internal val pendingPartIds = LinkedHashMap<String, LinkedHashMap<String, MessagePart>>()
    internal var initialized = false

    // Connection quality (QualityWatcher): auto-refresh pauses while offline or constrained, a
    // banner shows each change for a few seconds, and a sync follows when pausing ends.
    internal var shouldPauseAutoRefresh = false
    internal var showQualityBanner = false
    internal var lastSyncTime = clock()
    // AutoRefreshLoop's switch: while it is off, the 30-second loop does not start.
    internal var autoRefreshEnabled = true
    internal val _uiState: MutableStateFlow<ChatUiState> get() = uiState
    internal val scope: CoroutineScope get() = viewModelScope

    /** setWorkspacePathIfNoSession, under the name QueueSyncAction and the terminal importer call. */
    fun setSessionIdIfAbsent(path: String?) = setWorkspacePathIfNoSession(path)
}
