package app.session

import app.session.ActiveChatSession
import app.connection.ConnectionRepository
import app.chat.ErrorClassifier
import app.chat.ErrorKind
import app.prefs.PreferenceStore
import app.session.TransientErrorMapper
import app.chat.diagnostics.StallReason as RunStatus
import app.chat.diagnostics.StallDiagnosis as RunStatusInfo
import app.chat.diagnostics.TranscriptSummary
import app.chat.diagnostics.analyzeTranscript as summarizeTranscript
import app.util.errorMessageOr
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Tracks session activity from the OpenCode event stream: running, unread and finished sessions,
 * pending permissions, an activity log, and notification callbacks.
 */
class SessionMonitor(
    connection: ConnectionRepository,
    scope: CoroutineScope,
    private val minIntervalMillis: Long = MIN_NOTIFICATION_INTERVAL_MS,
    private val maxIntervalMillis: Long = MAX_NOTIFICATION_INTERVAL_MS,
    private val onPermissionRequest: ((PermissionRequest, String?, String) -> Unit)? = null,
    private val onPermissionReplied: ((String) -> Unit)? = null,
    private val onSessionCompleted: ((String, String?, String) -> Unit)? = null,
    internal val onSessionError: ((String?, String?, String?, String) -> Unit)? = null,
    private val onQuestionRequest: ((QuestionRequest, String?, String) -> Unit)? = null,
    private val onQuestionReplied: ((String) -> Unit)? = null,
    private val onAttentionNeeded: ((String, String?, RunStatusInfo, String) -> Unit)? = null,
    private val stallThresholdMillis: Long = MIN_NOTIFICATION_GAP_MS,
    private val idleCheckMillis: Long = IDLE_NOTIFICATION_DELAY_MS,
    private val escalationMillis: Long = NOTIFICATION_TTL_MS,
    internal val clock: () -> Long = { System.currentTimeMillis() },
    private val preferences: PreferenceStore? = null,
    private val assets: ResourceStrings,
    private val transportResumeDelaysMillis: List<Long> = DEFAULT_TRANSPORT_RESUME_DELAYS_MILLIS
) {
    init {
        require(transportResumeDelaysMillis.all { it >= 0 })
    }

    /** The notification strings under the name the session callbacks read them by. */
    val strings: ResourceStrings get() = assets

    private val _state = MutableStateFlow(
        RuntimeActivityState(
            activeSessionIds = emptySet(),
            unreadSessionIds = preferences?.let { store ->
                (store.sharedPreferences.getStringSet(UNREAD_SESSION_IDS_KEY, emptySet()) ?: emptySet())
                    .filterNot { it.isBlank() }
                    .toSet()
            } ?: emptySet(),
            completedSessionIds = emptySet(),
            settledSessionIds = emptySet(),
            permissions = emptyList(),
            logs = emptyList(),
            streamError = null
        )
    )

    val state: StateFlow<RuntimeActivityState> = _state.asStateFlow()

    /** [state] under the name ApplicationSupplier reads the active sessions by. */
    val runtimeActivity: StateFlow<RuntimeActivityState> get() = state

    private val _sessionEvents = MutableSharedFlow<String>(extraBufferCapacity = 128)
    val sessionEvents: SharedFlow<String> = _sessionEvents.asSharedFlow()

    private val _permissionReplies = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val permissionReplies: SharedFlow<String> = _permissionReplies.asSharedFlow()

    // Guarded by cacheLock.
    private val parentCache = mutableMapOf<String, String?>()
    private val cacheLock = Any()
    private val activeSessions = mutableSetOf<String>()

    // Guarded by notificationLock.
    private val completedSessions = mutableMapOf<String, Long>()
    private val notificationSent = mutableSetOf<String>()
    private val lastNotificationTime = mutableMapOf<String, Long>()
    private val notificationLock = Any()

    private val retryScheduler = ResumeScheduler(
        scope,
        transportResumeDelaysMillis,
        { sessionId -> sessionId in _state.value.activeSessionIds },
        { connection, sessionId, failure -> publishSessionError(connection, sessionId, failure) }
    )

    init {
        scope.launch {
            connection.configuredConnection.filterNotNull().collectLatest { active ->
                // An error ends the stream: its message goes to streamError and the stream restarts
                // after a doubling delay (SessionMonitorErrors).
                flow { SessionMonitorEvents(active)(this) }
                    .retryWhen { cause, attempt -> SessionMonitorErrors(this@SessionMonitor)(this, cause, attempt) }
                    .collect { event -> handle(active, event) }
            }
        }
    }

    suspend fun handle(connection: ActiveChatSession, event: OpenCodeEvent) {
        when (event) {
            OpenCodeEvent.ServerConnected -> addNotification(assets.primaryLabel, assets.secondaryLabel, null)
            is OpenCodeEvent.SessionCreated -> {
                val sessionId = event.session.id
                val parentId = event.session.parentId
                if (sessionId.isBlank()) return
                synchronized(cacheLock) {
                    parentCache[sessionId] = parentId
                }
            }

            is OpenCodeEvent.SessionUpdated -> {
                val sessionId = event.session.id
                val parentId = event.session.parentId
                if (sessionId.isBlank()) return
                synchronized(cacheLock) {
                    parentCache[sessionId] = parentId
                }
            }

            is OpenCodeEvent.SessionIdle -> handleSessionIdle(connection, event.sessionId)
            is OpenCodeEvent.SessionError -> {
                event.sessionId?.let { errorSessionId ->
                    synchronized(cacheLock) {
                        activeSessions.add(errorSessionId)
                    }
                    _state.update {
                        it.copy(
                            activeSessionIds = it.activeSessionIds - errorSessionId,
                            completedSessionIds = it.completedSessionIds + errorSessionId,
                            settledSessionIds = it.settledSessionIds + errorSessionId
                        )
                    }
                }
                if (event.isAbort()) return
                addNotification(assets.tertiaryLabel, event.message, event.sessionId)
                val failedSessionId = event.sessionId
                if (failedSessionId != null &&
                    ErrorClassifier.classify(event.message) == ErrorKind.TRANSIENT_CONNECTION
                ) {
                    val delays = retryScheduler.delaysMillis
                    if (delays.isNotEmpty() && retryScheduler.resumeAttemptCount(failedSessionId) < delays.size) {
                        retryScheduler.publish(
                            connection,
                            failedSessionId,
                            ResumeFailure(event.message, event.name, true)
                        )
                        return
                    }
                }
                onSessionError?.invoke(event.sessionId, event.message, event.name, connection.serverId)
            }

            is OpenCodeEvent.PermissionAsked -> {
                trackSession(connection, event.request.sessionId, true)
                _state.update { state ->
                    state.copy(
                        permissions = state.permissions.filterNot { it.id == event.request.id } + event.request
                    )
                }
                addNotification(assets.permissionAskedTitle, event.request.action, event.request.sessionId)
                val callback = onPermissionRequest ?: return
                val title = fetchSessionTitle(connection, event.request.sessionId)
                callback(event.request, title, connection.serverId)
            }

            is OpenCodeEvent.PermissionReplied -> {
                _state.update { state ->
                    state.copy(permissions = state.permissions.filterNot { it.id == event.requestId })
                }
                _permissionReplies.tryEmit(event.requestId)
                onPermissionReplied?.invoke(event.requestId)
            }

            is OpenCodeEvent.QuestionAsked -> {
                trackSession(connection, event.request.sessionId, true)
                val prompt = event.request.questions.firstOrNull()
                addNotification(assets.questionAskedTitle, prompt?.question, event.request.sessionId)
                val callback = onQuestionRequest ?: return
                val title = fetchSessionTitle(connection, event.request.sessionId)
                callback(event.request, title, connection.serverId)
            }

            is OpenCodeEvent.QuestionReplied -> onQuestionReplied?.invoke(event.requestId)
            is OpenCodeEvent.MessagePartUpdated -> {
                val sessionId = event.part.sessionId
                if (sessionId == null) return
                trackSession(connection, sessionId, false)
                when (event.part.type) {
                    "reasoning" -> addNotification(assets.reasoningTitle, null, sessionId)
                    "tool", "tool-invocation" -> addNotification(assets.toolTitle, event.part.tool, sessionId)
                }
            }

            is OpenCodeEvent.MessagePartDelta -> trackSession(connection, event.sessionId, false)
            is OpenCodeEvent.MessageUpdated -> trackSession(connection, event.info.sessionId, false)
            is OpenCodeEvent.SessionStatusChanged -> {
                val sessionId = event.sessionId
                val idle = event.status == "idle"
                if (idle) {
                    synchronized(cacheLock) { activeSessions.add(sessionId) }
                } else {
                    synchronized(cacheLock) { activeSessions.remove(sessionId) }
                }
                _state.update { state ->
                    state.copy(
                        activeSessionIds = if (idle) {
                            state.activeSessionIds - sessionId
                        } else {
                            state.activeSessionIds + sessionId
                        },
                        unreadSessionIds = when {
                            idle -> state.unreadSessionIds + sessionId
                            sessionId in state.unreadSessionIds -> state.unreadSessionIds - sessionId
                            else -> state.unreadSessionIds
                        },
                        completedSessionIds = if (idle) {
                            state.completedSessionIds + sessionId
                        } else {
                            state.completedSessionIds - sessionId
                        },
                        settledSessionIds = state.settledSessionIds - sessionId
                    )
                }
                persistUnreadSessions()
                if (!idle) {
                    markParentsActive(connection, sessionId)
                }
            }
            is OpenCodeEvent.Unknown -> addNotification(assets.quinaryLabel, event.type, null)
        }
    }

    /** A transient failure that the resumes did not mend is reported like any session error. */
    private fun publishSessionError(connection: ActiveChatSession, sessionId: String, failure: ResumeFailure) {
        if (!failure.alreadyLogged) addNotification(assets.tertiaryLabel, failure.message, sessionId)
        onSessionError?.invoke(sessionId, failure.message, failure.name, connection.serverId)
    }

    suspend fun handleSessionIdle(connection: ActiveChatSession, sessionId: String) {
        synchronized(cacheLock) { activeSessions.add(sessionId) }
        var wasSettled = false
        _state.update { state ->
            wasSettled = sessionId in state.settledSessionIds
            state.copy(
                activeSessionIds = state.activeSessionIds - sessionId,
                unreadSessionIds = state.unreadSessionIds + sessionId,
                completedSessionIds = state.completedSessionIds + sessionId,
                settledSessionIds = state.settledSessionIds - sessionId
            )
        }
        persistUnreadSessions()
        val failure = retryScheduler.currentFailure(connection, sessionId)
        if (failure != null) {
            val delays = retryScheduler.delaysMillis
            if (delays.isNotEmpty() && retryScheduler.resumeAttemptCount(sessionId) < delays.size) {
                retryScheduler.publish(
                    connection,
                    sessionId,
                    ResumeFailure(failure.errorMessage, failure.errorName, false)
                )
                return
            }
            // A session that was already stopped or failed does not report its error again.
            if (!wasSettled) {
                addNotification(assets.tertiaryLabel, failure.errorMessage, sessionId)
                onSessionError?.invoke(sessionId, failure.errorMessage, failure.errorName, connection.serverId)
            }
            return
        }
        addNotification(assets.sessionIdleTitle, null, sessionId)
        if (wasSettled) return
        // Only top-level sessions report completion.
        val parentId = fetchParentId(connection, sessionId)
        if (parentId.isSuccess && parentId.getOrNull() == null) {
            val callback = onSessionCompleted ?: return
            val title = fetchSessionTitle(connection, sessionId)
            callback(sessionId, title, connection.serverId)
        }
    }

    internal suspend fun refreshSession(connection: ActiveChatSession, sessionId: String) {
        val health = runCatching { connection.health() }
        val messages = runCatching { connection.messages(sessionId) }
        val session = runCatching { connection.session(sessionId) }.getOrNull()
        val questions = runCatching { connection.pendingQuestions(session?.directory) }.getOrDefault(emptyList())
        if (sessionId !in _state.value.activeSessionIds) return
        // A running session is only diagnosed once it has been running for the stall threshold.
        val elapsed = synchronized(notificationLock) {
            val now = clock()
            now - completedSessions.getOrPut(sessionId) { clock() }
        }
        if (elapsed < stallThresholdMillis) return
        val healthy = health.getOrNull()?.healthy == true
        val healthError = health.exceptionOrNull()?.let { errorMessageOr("Unknown error", it) }
        val streamError = _state.value.streamError
        val awaitingPermission = _state.value.permissions.any { it.sessionId == sessionId }
        val awaitingQuestion = questions.any { it.sessionId == sessionId }
        val transcript = messages.map { summarizeTranscript(it) }.getOrDefault(TranscriptSummary())
        val diagnosis = when {
            !healthy -> RunStatusInfo(RunStatus.RUNTIME_UNREACHABLE, healthError, elapsed)
            transcript.providerError -> RunStatusInfo(RunStatus.PROVIDER_ERROR, transcript.errorMessage, elapsed)
            transcript.completionMissed -> RunStatusInfo(RunStatus.COMPLETION_MISSED, null, elapsed)
            awaitingPermission -> RunStatusInfo(RunStatus.AWAITING_PERMISSION, null, elapsed)
            awaitingQuestion -> RunStatusInfo(RunStatus.AWAITING_QUESTION, null, elapsed)
            streamError != null -> RunStatusInfo(RunStatus.STREAM_DISCONNECTED, streamError, elapsed)
            transcript.runningTool != null -> RunStatusInfo(RunStatus.TOOL_RUNNING, transcript.runningTool, elapsed)
            else -> RunStatusInfo(RunStatus.NO_OUTPUT, null, elapsed)
        }
        when (diagnosis.status) {
            RunStatus.PROVIDER_ERROR -> handle(connection, OpenCodeEvent.SessionError(sessionId, diagnosis.message))
            RunStatus.COMPLETION_MISSED -> handle(connection, OpenCodeEvent.SessionIdle(sessionId))
            else -> {
                val (firstNotice, noticeSince) = synchronized(notificationLock) {
                    notificationSent.add(sessionId) to lastNotificationTime.getOrPut(sessionId) { clock() }
                }
                // A stall that lasts past the escalation window ends the session as stale.
                if (diagnosis.isStalled() && clock() - noticeSince >= escalationMillis) {
                    synchronized(cacheLock) {
                        activeSessions.add(sessionId)
                    }
                    _state.update {
                        it.copy(
                            activeSessionIds = it.activeSessionIds - sessionId,
                            completedSessionIds = it.completedSessionIds + sessionId,
                            settledSessionIds = it.settledSessionIds + sessionId
                        )
                    }
                    addNotification(assets.sessionStaleTitle, diagnosis.status.name, sessionId)
                    return
                }
                synchronized(notificationLock) {
                    if (!diagnosis.isStalled()) lastNotificationTime[sessionId] = clock()
                }
                addNotification(assets.sessionAttentionTitle, diagnosis.status.name, sessionId)
                if (firstNotice && session?.parentId == null) {
                    onAttentionNeeded?.invoke(
                        sessionId,
                        session?.title?.trim()?.takeIf { it.isNotEmpty() },
                        diagnosis,
                        connection.serverId
                    )
                }
            }
        }
    }

    suspend fun trackSession(
        connection: ActiveChatSession,
        sessionId: String,
        force: Boolean
    ) {
        if (sessionId.isBlank()) return
        _state.update { state ->
            if (force || sessionId !in state.completedSessionIds && sessionId !in state.unreadSessionIds) {
                state.copy(activeSessionIds = state.activeSessionIds + sessionId)
            } else {
                state
            }
        }
        markParentsActive(connection, sessionId)
    }

    // Walks up the parent chain, marking each ancestor as running until one is known to be idle.
    private suspend fun markParentsActive(connection: ActiveChatSession, sessionId: String) {
        var parentId = resolveParentId(connection, sessionId)
        while (parentId != null) {
            val current: String = parentId
            val idle = synchronized(cacheLock) { current in activeSessions }
            if (idle) break
            forgetSession(current)
            _state.update {
                it.copy(
                    activeSessionIds = it.activeSessionIds + current,
                    unreadSessionIds = it.unreadSessionIds - current,
                    completedSessionIds = it.completedSessionIds - current
                )
            }
            parentId = resolveParentId(connection, current)
        }
    }

    fun addNotification(title: String, body: String?, sessionId: String?) {
        _state.update {
            it.copy(
                logs = (listOf(RuntimeEventLog(title = title, detail = body, sessionId = sessionId)) + it.logs).take(MAX_LOG_ITEMS)
            )
        }
    }

    fun markSessionAborted(sessionId: String) {
        if (sessionId.isBlank()) return
        _state.update {
            it.copy(
                activeSessionIds = it.activeSessionIds - sessionId,
                settledSessionIds = it.settledSessionIds + sessionId
            )
        }
    }

    fun setSessionUnread(sessionId: String, unread: Boolean) {
        if (sessionId.isBlank()) return
        _state.update {
            it.copy(
                activeSessionIds = it.activeSessionIds - sessionId,
                unreadSessionIds = if (unread) it.unreadSessionIds + sessionId else it.unreadSessionIds - sessionId,
                completedSessionIds = it.completedSessionIds + sessionId
            )
        }
        persistUnreadSessions()
    }

    fun markSessionRead(sessionId: String) {
        _state.update {
            it.copy(unreadSessionIds = it.unreadSessionIds - sessionId)
        }
        persistUnreadSessions()
    }

    fun clearSession(sessionId: String) {
        if (sessionId.isBlank()) return
        synchronized(cacheLock) { activeSessions.remove(sessionId) }
        forgetSession(sessionId)
        _state.update {
            it.copy(
                activeSessionIds = it.activeSessionIds + sessionId,
                unreadSessionIds = it.unreadSessionIds - sessionId,
                completedSessionIds = it.completedSessionIds - sessionId,
                settledSessionIds = it.settledSessionIds - sessionId
            )
        }
        persistUnreadSessions()
    }

    private fun persistUnreadSessions() {
        val store = preferences ?: return
        val unread = _state.value.unreadSessionIds
        store.sharedPreferences.edit()
            .putStringSet(UNREAD_SESSION_IDS_KEY, unread.filterNot { it.isBlank() }.toSet())
            .apply()
    }

    fun forgetSession(sessionId: String) {
        if (sessionId.isBlank()) return
        synchronized(notificationLock) {
            completedSessions[sessionId] = clock()
            notificationSent.remove(sessionId)
            lastNotificationTime.remove(sessionId)
        }
    }

    fun removePermission(permissionId: String) {
        _state.update { state ->
            state.copy(permissions = state.permissions.filterNot { it.id == permissionId })
        }
        _permissionReplies.tryEmit(permissionId)
        onPermissionReplied?.invoke(permissionId)
    }

    /** The parent of [sessionId] as the event stream or a lookup last reported it (null: unknown or top-level). */
    fun parentOf(sessionId: String): String? = synchronized(cacheLock) { parentCache[sessionId] }

    private suspend fun resolveParentId(connection: ActiveChatSession, sessionId: String): String? =
        fetchParentId(connection, sessionId).getOrNull()

    private suspend fun fetchParentId(connection: ActiveChatSession, sessionId: String): Result<String?> {
        synchronized(cacheLock) {
            if (parentCache.containsKey(sessionId)) return Result.success(parentCache[sessionId])
        }
        val parentId = runCatching { connection.session(sessionId).parentId }
        parentId.onSuccess { result ->
            synchronized(cacheLock) { parentCache[sessionId] = result }
        }
        return parentId
    }

    private suspend fun fetchSessionTitle(connection: ActiveChatSession, sessionId: String): String? {
        val title = runCatching { connection.session(sessionId) }.getOrNull()?.title
        return title?.trim()?.takeIf { it.isNotEmpty() }
    }

    // session area: the event-stream retry (SessionMonitorErrors) reads its backoff bounds and writes streamError.
    internal val minDelayMillis: Long get() = minIntervalMillis
    internal val maxDelayMillis: Long get() = maxIntervalMillis
    internal val streamState: MutableStateFlow<RuntimeActivityState> get() = _state

    // session area: the stall check's pass over the running sessions (CacheCleanupJob) runs for the
    // configured connection, every idleCheckMillis, under the names it reads the bookkeeping by.
    init {
        scope.launch { connection.configuredConnection.filterNotNull().collectLatest { active -> cleanupCache(true, active) } }
    }

    internal val idleTimeoutMillis: Long get() = idleCheckMillis
    internal val throttleMillis: Long get() = stallThresholdMillis
    internal val notifyDelayMillis: Long get() = stallThresholdMillis
    internal val timeLock: Any get() = notificationLock
    internal val idleSince: MutableMap<String, Long> get() = completedSessions
    internal val notifiedSessionIds: MutableSet<String> get() = notificationSent
    internal val notifyTimes: MutableMap<String, Long> get() = lastNotificationTime
}

// session area: the names this monitor reads the stall check's diagnosis and transcript summary by.
private val RunStatusInfo.status: RunStatus get() = reason
private val RunStatusInfo.message: String? get() = detail
private val TranscriptSummary.providerError: Boolean get() = hasProviderError
private val TranscriptSummary.errorMessage: String? get() = providerErrorMessage
private val TranscriptSummary.runningTool: String? get() = runningToolName

/** A run waiting on the user (a permission or a question) is not stalled. */
private fun RunStatusInfo.isStalled(): Boolean =
    status != RunStatus.AWAITING_PERMISSION && status != RunStatus.AWAITING_QUESTION

private const val UNREAD_SESSION_IDS_KEY = "unread_sessions"
private const val MAX_LOG_ITEMS = 100
private const val MIN_NOTIFICATION_INTERVAL_MS = 2_000L
private const val MAX_NOTIFICATION_INTERVAL_MS = 30_000L
private const val MIN_NOTIFICATION_GAP_MS = 5 * 60 * 1000L
private const val IDLE_NOTIFICATION_DELAY_MS = 60_000L
private const val NOTIFICATION_TTL_MS = 10 * 60 * 1000L
