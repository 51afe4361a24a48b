/*
 * Tracks the catalog and session-list state for the active runtime and publishes it through state
 * flows, while also keeping one combined session list across all known runtimes. loadSession is
 * the main path: it shows cached data, checks health with retries, then fetches sessions,
 * providers and agents in parallel and merges them into the state. fetchMessages refreshes only
 * the session list. switchSession and ensureSessionLoaded launch it, and each keeps at most one
 * live job per runtime. Almost every state update first checks that the runtime is still selected,
 * so late results from a runtime the user has left are dropped.
 */
package app.session

import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.session.ActiveChatSession
import s3.ChatViewModel
import app.runtime2.RuntimeUtils

class SessionManager(
    val stateHolder: ChatViewModel,
    val scope: CoroutineScope,
    val providerCache: CatalogCache?,
    val historyCache: CatalogCache?,
    val resourceProvider: ErrorStrings
) {
    /**
     * Seeded with whatever runtime is active at construction; later updates replace or copy it
     * depending on whether the runtime id still matches.
     */
    val uiState: MutableStateFlow<RuntimeCatalogState> =
        MutableStateFlow(RuntimeCatalogState(runtime = stateHolder.activeRuntime.value))
    val state: StateFlow<RuntimeCatalogState> = uiState.asStateFlow()
    /**
     * Serializes loadSession calls, so two full loads never interleave their state updates.
     */
    val mutex = Mutex()
    /**
     * Pairs the runtime id with its launched fetch job, so a second request for the same runtime
     * can be ignored while the first is still active.
     */
    var sessionJob: Pair<String, Job>? = null
    var statusJob: Pair<String, Job>? = null
    val sessionLock = Any()
    val statusLock = Any()
    /**
     * One list for every runtime, kept newest-first by mergeSessions; unlike uiState it is not
     * tied to the active runtime.
     */
    val sessionEntriesState = MutableStateFlow(emptyList<RuntimeSessionRef>())
    val sessionEntriesFlow: StateFlow<List<RuntimeSessionRef>> = sessionEntriesState.asStateFlow()

    /**
     * When each runtime's merged sessions were fetched, or one of its chats left them (archived or deleted): a listing
     * fetched before that is not merged, so it never brings back a chat that has left.
     */
    private val listedAt = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /** The merged session list under the name the session store's readers use (TaskDispatcher kind 15). */
    val sessions: StateFlow<List<RuntimeSessionRef>> get() = sessionEntriesFlow

    /**
     * The two launches run concurrently, and each helper launches its own coroutine again, so the
     * constructor returns without waiting.
     */
    init {
        scope.launch {
            loadSessionDetails()
        }
        scope.launch {
            reloadSessionState()
        }
    }

    suspend fun loadSession(session: ActiveChatSession) {
        mutex.withLock {
            // Leaves without touching state if another runtime has been selected since the call
            // was scheduled.
            if (stateHolder.activeRuntime.value?.id != session.id) return

            uiState.update { old ->
                if (old.runtime?.id != session.id) {
                    RuntimeCatalogState(
                        runtime = session,
                        isRefreshing = true,
                        sessionsPending = true,
                        sessionsLoading = true
                    )
                } else {
                    old.copy(
                        runtime = session,
                        isRefreshing = true,
                        errorMessage = null,
                        sessionsError = null,
                        sessionsPending = !RuntimeUtils.hasItems(old.sessions),
                        sessionsLoading = true
                    )
                }
            }

            // Restore cached data if available
            val providers = providerCache?.cachedCatalog(session.id)?.catalog
            if (providers != null) {
                uiState.update { it.copy(runtime = session, providers = providers) }
            }

            val cachedSessions = historyCache?.cachedSessions(session.id)
            if (cachedSessions != null) {
                // Cached sessions only fill an empty list, so sessions already on screen are never
                // overwritten by older cached ones.
                uiState.update { old ->
                    if (old.runtime?.id == session.id && !RuntimeUtils.hasItems(old.sessions)) {
                        old.copy(sessions = cachedSessions)
                    } else {
                        old
                    }
                }
            }

            // Retry the health check while it fails and the runtime is still selected
            var health = session.checkHealth()
            // An iteration does nothing once health succeeds or the runtime changes, so this gives
            // at most 6 retries: 7 checks and 15 seconds of waiting in total.
            repeat(6) {
                if (health.isFailure && stateHolder.activeRuntime.value?.id == session.id) {
                    delay(2500L)
                    health = session.checkHealth()
                }
            }

            // On failure the state is rebuilt with only the sessions kept and an error message,
            // and the catalog fetch below is skipped.
            if (health.isFailure) {
                uiState.update { old ->
                    RuntimeCatalogState(
                        runtime = session,
                        sessions = RuntimeUtils.sessionsFor(old, session),
                        isRefreshing = false,
                        errorMessage = RuntimeUtils.describeError(
                            resourceProvider.errorFormatter(),
                            health.exceptionOrNull()
                        ),
                        sessionsPending = false
                    )
                }
                return
            }

            uiState.update { old ->
                if (old.runtime?.id == session.id) {
                    old.copy(health = health.getOrNull())
                } else {
                    old
                }
            }
            // Starts a separate session-list fetch in scope, which runs alongside the parallel
            // fetch below rather than after it.
            switchSession(session)

            // Each call is wrapped in runCatching, so one failing request does not cancel its
            // siblings; coroutineScope waits for all three.
            val listed = System.nanoTime()
            val details = coroutineScope {
                val sessions = async { runCatching { session.listSessions() } }
                val catalog = async { runCatching { session.fetchProviders() } }
                val agents = async { runCatching { session.fetchAgents() } }
                RuntimeDetails(sessions.await(), catalog.await(), agents.await())
            }
            // Runs before the selection check, so the combined list is still updated when the user
            // has already moved to another runtime.
            mergeSessions(session, details.sessions, listed)

            // Check if session is still the same after fetch
            if (stateHolder.activeRuntime.value?.id != session.id) return

            val currentCatalog = RuntimeUtils.catalogFor(uiState.value, session)
            val fetchedCatalog = details.catalog.getOrNull()
            // A fetched catalog replaces the current one only when RuntimeUtils.shouldReplace
            // agrees; a failed fetch keeps the current catalog.
            val catalog = if (fetchedCatalog != null && RuntimeUtils.shouldReplace(currentCatalog, fetchedCatalog)) {
                fetchedCatalog
            } else {
                currentCatalog
            }
            // The catalog is cached only when it has connected entries and health reported a
            // version, since the cache is keyed by that version.
            if (fetchedCatalog != null && fetchedCatalog.connected.isNotEmpty()) {
                val version = health.getOrNull()?.version
                val cache = providerCache
                if (version != null && cache != null && cache.needsUpdate(session.id, version, fetchedCatalog)) {
                    cache.storeCatalog(session.id, version, fetchedCatalog)
                }
            }

            uiState.update { old ->
                if (old.runtime?.id == session.id) {
                    // An earlier session error is kept only while this runtime still has no
                    // sessions; distinct drops repeats before the messages are joined by newlines.
                    val previousError = if (RuntimeUtils.hasItems(RuntimeUtils.sessionsFor(old, session))) {
                        null
                    } else {
                        old.sessionsError
                    }
                    val messages = (details.errors(resourceProvider) + listOfNotNull(previousError)).distinct()
                    old.copy(
                        runtime = session,
                        health = health.getOrNull(),
                        runtimeSessions = details.sessions.getOrDefault(emptyList()),
                        providers = catalog,
                        agents = details.agents.getOrDefault(emptyList()),
                        isRefreshing = false,
                        errorMessage = messages.takeIf { it.isNotEmpty() }?.joinToString("\n")
                    )
                } else {
                    old
                }
            }
        }
    }

    suspend fun fetchMessagesWithRetry(session: ActiveChatSession): Result<List<OpenCodeSession>> {
        // Makes at most 5 calls in total, the first plus 4 retries 3 seconds apart, for up to 12
        // seconds of waiting; it returns early once the list has items or the runtime is no longer
        // selected.
        var result = runCatching { session.listSessions() }
        repeat(4) {
            // Retry only while the list is still empty and the runtime stays selected
            if (RuntimeUtils.hasItems(result.getOrNull()) || stateHolder.activeRuntime.value?.id != session.id) {
                return result
            }
            delay(3000L)
            result = runCatching { session.listSessions() }
        }
        return result
    }

    /**
     * Walks the runtimes one after another, so a single empty runtime can hold up the ones after
     * it for its full retry time.
     */
    fun refreshSessionList() {
        scope.launch {
            for (runtime in stateHolder.runtimes.value) {
                val listed = System.nanoTime()
                mergeSessions(runtime, fetchMessagesWithRetry(runtime), listed)
            }
        }
    }

    suspend fun fetchMessages(session: ActiveChatSession) {
        if (stateHolder.activeRuntime.value?.id != session.id) return
        val result = runCatching { session.listSessions() }
        val sessions = result.getOrNull()
        // Only non-empty results go to the history cache, so an empty or failed fetch never
        // overwrites cached sessions.
        if (RuntimeUtils.hasItems(sessions)) {
            historyCache?.storeSessions(session.id, sessions.orEmpty())
        }
        if (stateHolder.activeRuntime.value?.id != session.id) return

        val error = result.exceptionOrNull()
        val message = if (error != null) {
            val detail = RuntimeUtils.describeError(resourceProvider.errorFormatter(), error)
            // Newlines in the error detail, together with any whitespace around them, become
            // single spaces, so "timeout\n  retry" turns into "timeout retry" on one line.
            resourceProvider.context.getString(2131756186, Regex("\\s*\\n\\s*").replace(detail, " "))
        } else {
            null
        }

        // Three outcomes: fetched sessions replace the list; on an empty or failed fetch, sessions
        // already shown are kept; with nothing to show, the error is added and sessions stay
        // pending.
        uiState.update { old ->
            if (old.runtime?.id == session.id) {
                val cleared = old.copy(sessionsLoading = false)
                if (RuntimeUtils.hasItems(sessions)) {
                    RuntimeUtils.withSessions(cleared, sessions.orEmpty())
                } else if (RuntimeUtils.hasItems(old.sessions)) {
                    cleared
                } else {
                    val previous = cleared.errorMessage?.lines()?.filter { it.isNotBlank() }.orEmpty()
                    val messages = (previous + listOfNotNull(message?.takeUnless { it.isBlank() })).distinct()
                    cleared.copy(
                        errorMessage = messages.takeIf { it.isNotEmpty() }?.joinToString("\n"),
                        sessionsError = message,
                        sessionsPending = true
                    )
                }
            } else {
                old
            }
        }
        // With still no sessions for this runtime, ensureSessionLoaded either starts a full reload
        // or starts another fetch.
        if (!RuntimeUtils.hasItems(RuntimeUtils.sessionsFor(uiState.value, session))) {
            ensureSessionLoaded()
        }
    }

    // Replaces the entries of a known runtime with the fetched sessions
    fun mergeSessions(session: ActiveChatSession, sessionsResult: Result<List<OpenCodeSession>>, listed: Long = System.nanoTime()) {
        // A failed fetch leaves the combined list untouched, and sessions of a runtime no longer
        // in the runtime list are ignored.
        val sessions = sessionsResult.getOrNull() ?: return
        if (stateHolder.runtimes.value.none { it.id == session.id }) return
        // A listing fetched ([listed], System.nanoTime) before the runtime's merged one or a chat's leaving is stale.
        if (listedAt.merge(session.id, listed, ::maxOf) != listed) return
        sessionEntriesState.update { old ->
            val kept = old.filter { it.runtimeId != session.id }
            val entries = sessions.map { RuntimeSessionRef(session.id, session.agent, it) }
            (kept + entries).sortedWith(compareByDescending<RuntimeSessionRef> { it.session.updatedAt })
        }
    }

    /** Takes the archived or deleted chat [sessionId] out of the merged list at once; listings fetched before it stay unmerged. */
    fun dropSession(sessionId: String) {
        val left = System.nanoTime()
        sessionEntriesState.value.filter { it.session.id == sessionId }.forEach { listedAt.merge(it.runtimeId, left, ::maxOf) }
        sessionEntriesState.update { old -> old.filter { it.session.id != sessionId } }
    }

    fun reloadSessions() {
        val session = stateHolder.activeRuntime.value ?: return
        scope.launch {
            loadSession(session)
        }
        refreshSessionList()
    }

    fun ensureSessionLoaded() {
        val session = stateHolder.activeRuntime.value ?: return
        val current = uiState.value
        // A runtime that is shown but has no health result never passed its check, so it gets a
        // full reload rather than a list fetch, unless a refresh is already running.
        if (current.runtime?.id == session.id && current.health == null) {
            if (!current.isRefreshing) {
                uiState.update { old ->
                    if (old.runtime?.id != session.id) return@update old
                    old.copy(sessionsPending = true)
                }
                reloadSessions()
            }
            return
        }

        // Under statusLock only one list fetch is live: a request for the same runtime is dropped,
        // and a fetch for a different runtime is cancelled first.
        synchronized(statusLock) {
            val inFlight = statusJob
            if (inFlight != null && inFlight.second.isActive) {
                if (inFlight.first == session.id) return
                inFlight.second.cancel()
            }
            uiState.update { old ->
                if (old.runtime?.id != session.id || RuntimeUtils.hasItems(old.sessions)) {
                    return@update old
                }
                old.copy(sessionsPending = true)
            }
            val runtimeId = session.id
            val job = scope.launch {
                fetchMessages(session)
            }
            statusJob = runtimeId to job
        }
    }

    fun loadSessionDetails() {
        val session = stateHolder.activeRuntime.value ?: return
        scope.launch {
            loadSession(session)
        }
    }

    /**
     * Unlike reloadSessions, this refreshes only session lists and skips the health check and the
     * catalog fetch.
     */
    fun reloadSessionState() {
        val session = stateHolder.activeRuntime.value ?: return
        scope.launch {
            fetchMessages(session)
        }
        refreshSessionList()
    }

    /** [reloadSessionState] for the given runtime rather than the active one (ChangeApplier). */
    fun reloadSessionState(session: ActiveChatSession) {
        scope.launch { fetchMessages(session) }
        refreshSessionList()
    }

    fun switchSession(session: ActiveChatSession) {
        // Works like the guard in ensureSessionLoaded but with its own lock and job slot, so a
        // fetch started here and one started there can run at the same time.
        synchronized(sessionLock) {
            val inFlight = sessionJob
            if (inFlight != null && inFlight.second.isActive) {
                if (inFlight.first == session.id) return
                inFlight.second.cancel()
            }
            val runtimeId = session.id
            val job = scope.launch {
                fetchMessages(session)
            }
            sessionJob = runtimeId to job
        }
    }

    // session area: the names the other session jobs use. healthCache is the provider-catalog cache
    // HealthRefresher writes with the server version; uiStateFlow is the published catalog state;
    // sessionRefs is the combined list that SessionSyncJob replaces.
    val healthCache: CatalogCache? get() = providerCache
    val uiStateFlow: StateFlow<RuntimeCatalogState> get() = state
    val sessionRefs: MutableStateFlow<List<RuntimeSessionRef>> get() = sessionEntriesState

    // settings area (ProviderAuthViewModel2): the catalog state, and reloading the active runtime's
    // provider catalog, which the server builds from its config, after a provider is added or signs in.
    val catalog: StateFlow<RuntimeCatalogState> get() = state
    fun refreshProviders() = loadSessionDetails()
    fun refreshConfig() = loadSessionDetails()
}

/** When the session last changed: its update time, else its creation time. */
val OpenCodeSession.updatedAt: Long get() = time.updated ?: time.created
