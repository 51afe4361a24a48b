/*
 * The chat view model's background jobs and server calls: the event stream and its status, the
 * catalogue, settings, backend and network watchers, the health and update polls, and the
 * session loads and sends that ChatViewModel starts from its init block and its actions.
 */
package app.chat

import android.graphics.Bitmap
import app.backend.AgentConnectionState
import app.chat.mapping.mergeMessages
import app.events.EventStream
import app.runtime2.describeError
import app.session.SessionRepository
import com.dalvaro.andcode.core.api.ConnectionQuality
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

private const val HEALTH_CHECK_INTERVAL_MILLIS = 30_000L
private const val POLL_INTERVAL_MILLIS = 3_000L

/** Hands every server event to the chat's event handler (what CallbackAdapter kind 0 wraps). */
internal suspend fun ChatViewModel.collectEventStream(eventStream: EventStream) {
    eventStream.events.collect(CallbackAdapter(this, 0))
}

/**
 * Follows whether the event stream is up. While it is down, the update poll takes over and the
 * stall diagnosis names the reason; a run that was streaming is marked interrupted. When it comes
 * back, the session is synced again.
 */
internal suspend fun ChatViewModel.collectEventStreamStatus(eventStream: EventStream) {
    eventStream.disconnectReason.collect { reason ->
        val wasActive = eventStreamActive
        eventStreamActive = reason == null
        streamDisconnectReason = reason
        connectionMonitor.reportStreamConnected(reason == null)
        if (reason != null) {
            if (wasActive) uiState.update { it.copy(streamInterrupted = it.isRunning) }
        } else if (!wasActive) {
            uiState.update { it.copy(isConnected = true, streamInterrupted = false) }
            backend?.let { resyncCurrentSession(it) }
        }
    }
}

/** A new catalogue may no longer offer the selected model: the default is applied again. */
internal suspend fun ChatViewModel.observeCatalogueUpdates(catalogueUpdates: Flow<*>) {
    catalogueUpdates.collect {
        catalogueRequested = false
        applyDefaultModel()
    }
}

/** Changed provider settings may change which model applies. */
internal suspend fun ChatViewModel.observeProviderSettings(providerSettings: StateFlow<*>) {
    providerSettings.collect { applyDefaultModel() }
}

/** The backend's connection state becomes the screen's; a backend that comes back is synced. */
internal suspend fun ChatViewModel.observeBackendState() {
    val backend = backend ?: return
    backend.connectionState.collect { state ->
        val connected = state is AgentConnectionState.Available
        val wasConnected = uiState.value.isConnected
        uiState.update { it.copy(isConnected = connected) }
        if (connected && !wasConnected) resyncCurrentSession(backend)
    }
}

/** Checks a running session for a stall every 30 seconds while the app is in the foreground. */
internal suspend fun ChatViewModel.monitorHealth() {
    while (true) {
        delay(HEALTH_CHECK_INTERVAL_MILLIS)
        awaitForeground()
        checkForStalledRun()
    }
}

/**
 * Without a shared event stream, the chat follows the backend's own events, kept open across
 * failures.
 */
internal suspend fun ChatViewModel.observeSessionEvents() {
    if (eventStream != null) return
    val backend = backend ?: return
    val stream = EventStream({ backend.events() })
    coroutineScope {
        launch { collectEventStreamStatus(stream) }
        collectEventStream(stream)
    }
}

/** The network came back: the open session is synced. */
internal suspend fun ChatViewModel.reconnectOnNetwork() {
    backend?.let { resyncCurrentSession(it) }
}

/** The connection quality is shown with the chat, and watchQuality (QualityWatcher.kt) acts on each change. */
internal suspend fun ChatViewModel.observeNetworkChanges() {
    coroutineScope {
        launch { watchQuality() }
        connectionMonitor.quality.collect { quality -> uiState.update { it.copy(connectionQuality = quality) } }
    }
}

/** Auto-refresh pauses while the connection is offline or constrained (a metered network). */
internal fun ChatViewModel.shouldRefreshOnQuality(quality: ConnectionQuality): Boolean =
    quality == ConnectionQuality.OFFLINE || quality == ConnectionQuality.CONSTRAINED

/** Syncs the open session unless auto-refresh is paused; a successful sync is the last sync time. */
internal suspend fun ChatViewModel.maybeSyncAfterIdle() {
    if (shouldPauseAutoRefresh) return
    val backend = backend ?: return
    if (resyncCurrentSession(backend)) lastSyncTime = clock()
}

/**
 * While a run is going and no event stream delivers its progress, the transcript is fetched every
 * 3 seconds; the run finishes once the assistant's turn after the prompt is complete.
 */
internal suspend fun ChatViewModel.pollForUpdates() {
    while (true) {
        delay(POLL_INTERVAL_MILLIS)
        awaitForeground()
        val backend = backend ?: return
        val state = uiState.value
        val sessionId = state.sessionId ?: continue
        if (!state.isRunning || eventStreamActive) continue
        val known = promptedMessageIds.toSet()
        runCatching { backend.messages(sessionId) }.onSuccess { messages ->
            if (uiState.value.sessionId != sessionId || !uiState.value.isRunning) return@onSuccess
            replaceMessages(sessionId, messages)
            if (hasFinishedAssistantTurn(messages, known)) finishRun(sessionId)
        }
    }
}

/** Fetches the transcript and merges it into the shown one (MessageListUpdater), then its token usage. */
internal suspend fun ChatViewModel.reloadMessages(
    backend: SessionRepository,
    sessionId: String,
    previousPartIds: Set<String>,
    queuedTexts: LinkedHashSet<String>,
    steeredIds: LinkedHashSet<String>,
) {
    MessageListUpdater(backend, sessionId, this, previousPartIds, queuedTexts, steeredIds)
    ContextUsageUpdater(this, backend, sessionId)
}

/**
 * Loads what the session runs with: its last model and agent, that model's context limit and (for
 * Codex) its fast mode, and the backend's slash commands and skills.
 */
internal suspend fun ChatViewModel.loadSessionSettings(backend: SessionRepository, sessionId: String, isCodex: Boolean) {
    val generation = uiState.value.generation
    val messages = runCatching { backend.messages(sessionId) }.getOrNull().orEmpty()
    val catalog = runCatching { backend.providers() }.getOrNull()
    val commands = runCatching { backend.commands() }.getOrNull()
    val skills = runCatching { backend.skills() }.getOrNull()
    if (uiState.value.generation != generation) return
    val last = messages.asReversed().firstOrNull { it.info.effectiveModel != null }?.info
    val state = uiState.value
    val providerId = last?.effectiveModel?.providerId ?: state.selectedProviderId
    val modelId = last?.effectiveModel?.modelId ?: state.selectedModelId
    val agent = last?.agent ?: state.selectedAgent
    val model = catalog?.all?.firstOrNull { it.id == providerId }?.models?.get(modelId)
    updateSessionConfig(
        providerId,
        modelId,
        agent,
        model?.limit?.context ?: 0L,
        if (isCodex) model?.speedTierId else null,
        isCodex && model?.speedTierDefault == true,
        if (isCodex) model?.speedTierDescription else null,
    )
    uiState.update { current ->
        current.copy(
            commands = commands?.map { SlashCommandInfo(it.name, it.description) } ?: current.commands,
            skills = skills?.map { SlashCommandInfo(it.name, it.description) } ?: current.skills,
        )
    }
    applyDefaultModel()
}

/**
 * Loads the session's transcript, merged with the drafts already shown ([knownTexts]), and its
 * pending questions; the session is then loaded and its pending drafts are sent. A failure shows
 * the error.
 */
internal suspend fun ChatViewModel.loadSessionContent(
    backend: SessionRepository,
    sessionId: String,
    readOnly: Boolean,
    knownTexts: Set<String>,
) {
    val result = runCatching { backend.messages(sessionId) }
    if (uiState.value.sessionId != sessionId) return
    result.onFailure { error ->
        uiState.update { it.copy(isLoading = false, error = describeError("OpenCode operation failed", error)) }
        return
    }
    val previousPartIds = partBuffers.keys.toSet()
    val items = result.getOrThrow().mapNotNull { toUiMessage(it) }
    val steered = steeredMessageIds(sessionId)
    uiState.update { current ->
        if (current.sessionId != sessionId) {
            current
        } else {
            current.copy(
                messages = mergeMessages(items, current.messages, previousPartIds, knownTexts, steered),
                isLoaded = true,
                isLoading = false,
                error = null,
            )
        }
    }
    flushPendingDrafts()
    ContextUsageUpdater(this, backend, sessionId)
    // The session's open questions are added by QuestionPoller (read-only sessions answer none).
    if (!readOnly) QuestionPoller(this, sessionId, backend)
}

/** Sends a slash command as the session's next prompt. */
internal suspend fun ChatViewModel.sendCommand(
    backend: SessionRepository,
    generation: Long,
    wasRunning: Boolean,
    name: String,
    arguments: String,
    knownIds: Set<String>,
) {
    val text = "/" + name + (arguments.takeUnless { it.isBlank() }?.let { " $it" } ?: "")
    sendPrompt(backend, generation, wasRunning, text, emptyList(), emptyMap(), knownIds, null)
}

/**
 * Sends a prompt: creates the session first when none is open, applies a pending system prompt,
 * then sends the text with the selected model, agent, variant and the attachments the model reads.
 * A failure ends the run (unless one was already going) and shows the error. Without an event
 * stream, the transcript is fetched once the call returns.
 */
internal suspend fun ChatViewModel.sendPrompt(
    backend: SessionRepository,
    generation: Long,
    wasRunning: Boolean,
    text: String,
    attachments: List<PromptAttachment>,
    @Suppress("UNUSED_PARAMETER") previewsByName: Map<String, Bitmap>,
    previousMessageIds: Set<String>,
    @Suppress("UNUSED_PARAMETER") messageId: String?,
) {
    try {
        var sessionId = uiState.value.sessionId
        if (sessionId == null) {
            val session = backend.createSession(null, uiState.value.selectedWorkspacePath)
            if (uiState.value.generation != generation) return
            sessionId = session.id
            uiState.update {
                it.copy(
                    sessionId = session.id,
                    sessionTitle = session.title,
                    sessionDirectory = session.directory?.takeUnless { dir -> dir.isBlank() } ?: it.sessionDirectory,
                )
            }
            onSessionCreated()
        }
        applyPendingSystemPrompt(sessionId, generation)
        promptedMessageIds.clear()
        promptedMessageIds.addAll(previousMessageIds)
        onRunStateChanged(sessionId, true)
        val state = uiState.value
        val request = PromptRequest(
            text = text,
            providerId = state.selectedProviderId,
            modelId = state.selectedModelId,
            agent = state.selectedAgent,
            attachments = filterSupportedAttachments(attachments, state.selectedProviderId, state.selectedModelId),
            variant = state.selectedVariant,
            // The fast-mode switch sends the model's fast service tier (Codex).
            serviceTier = fastModeOption?.takeIf { state.fastModeEnabled },
        )
        backend.sendPrompt(sessionId, request)
        touchActivity()
        if (!eventStreamActive && uiState.value.generation == generation) {
            val messages = backend.messages(sessionId)
            replaceMessages(sessionId, messages)
            if (hasFinishedAssistantTurn(messages, previousMessageIds)) finishRun(sessionId)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (uiState.value.generation != generation) return
        uiState.update { it.copy(isRunning = wasRunning, awaitingResponse = false) }
        handleOperationFailure(e)
    }
}

/**
 * Shows the parts buffered for message [messageId] as that message (a new assistant message
 * streams). Part ids are recorded in partBuffers; buffers of messages from before the last reload
 * are dropped.
 */
internal fun ChatViewModel.updateMessageParts(messageId: String, parts: List<MessagePart>) {
    if (partBuffers.isEmpty()) pendingPartIds.keys.retainAll(setOf(messageId))
    parts.forEach { partBuffers[it.id] = messageId }
    upsertStreamingMessage(messageId, parts)
}

/**
 * The session went idle: a run that was going is finished and the transcript reloaded, a stopped one too (parts that
 * were on their way when it was stopped mark it running again).
 */
internal fun ChatViewModel.handleSessionAborted(sessionId: String) {
    onRunStateChanged(sessionId, false)
    removeAbortedSession(sessionId)
    val state = uiState.value
    if (state.isRunning || state.awaitingResponse) finishRun(sessionId)
}

/** After a reconnect: finishes a run the server completed while the stream was away. */
internal fun ChatViewModel.pollSessionStatus(sessionId: String) {
    val backend = backend ?: return
    val known = promptedMessageIds.toSet()
    viewModelScope.launch {
        val messages = runCatching { backend.messages(sessionId) }.getOrNull() ?: return@launch
        if (uiState.value.sessionId == sessionId && uiState.value.isRunning && hasFinishedAssistantTurn(messages, known)) {
            finishRun(sessionId)
        }
    }
}

/** Drops the steered prompts of the open session that the server has answered. */
internal fun ChatViewModel.clearCompletedDrafts() {
    steeredMessageIds(uiState.value.sessionId)
}
