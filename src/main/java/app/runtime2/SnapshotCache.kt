/*
 * Keeps a cached list of model IDs that is loaded from a JSON file at construction and refreshed
 * in the background through the supplied fetcher. maybeRefresh decides under lock whether a fetch
 * is needed. scheduleRefresh keeps at most one fetch running at a time. A non-empty result is
 * published to the snapshots flow and written back to the file. refreshing, refreshRequested,
 * lastFailureMillis and generation are only touched while holding lock.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.io.File
import java.util.concurrent.CancellationException

/**
 * maxAgeMillis defaults to 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours. clock is
 * injectable, so age checks follow whatever time source is supplied.
 */
internal class SnapshotCache(
    private val cacheFile: File,
    private val json: Json,
    private val scope: CoroutineScope,
    private val fetcher: suspend () -> List<ClaudeModelInfo>,
    private val identityProvider: () -> Long?,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val maxAgeMillis: Long = 6L * 60L * 60L * 1_000L,
) {
    private val lock = Any()
    private val snapshotState: MutableStateFlow<List<ClaudeModelInfo>>

    private var refreshing = false
    private var refreshRequested = false
    private var lastFailureMillis = 0L
    private var generation = 0L

    @Volatile
    private var snapshot: ClaudeModelCatalogSnapshot?

    init {
        // A missing, unreadable or empty cache file leaves snapshot null, and the flow then starts
        // as an empty list.
        val loadedSnapshot = readSnapshot()
        snapshot = loadedSnapshot
        snapshotState = MutableStateFlow(loadedSnapshot?.models.orEmpty())
    }

    val snapshots: StateFlow<List<ClaudeModelInfo>> = snapshotState.asStateFlow()

    /** The names the Claude Code provider reads the catalog under. */
    val remoteChoices: StateFlow<List<ClaudeModelInfo>> get() = snapshots

    fun requireLoaded(force: Boolean) = maybeRefresh(force)

    fun maybeRefresh(force: Boolean) {
        synchronized(lock) {
            if (!force) {
                val current = snapshot
                var fresh = false
                if (current != null && current.models.isNotEmpty()) {
                    val age = clock() - current.fetchedAtMillis
                    // A snapshot is fresh only when its age is below maxAgeMillis and its stored
                    // credentials timestamp equals the current identity; a negative age counts as
                    // stale. For example, fetched at 1,000 and checked at 7,000 gives an age of
                    // 6,000, which is fresh if the identities match.
                    if (0L <= age && age < maxAgeMillis) {
                        fresh = current.credentialsModifiedAtMillis == identityProvider()
                    }
                }
                if (fresh) return
                // After a failed fetch, calls that are not forced are ignored for 60 seconds.
                if (lastFailureMillis != 0L && clock() - lastFailureMillis < 60_000) return
            }
            if (refreshing) {
                // A forced call during a running fetch queues one follow-up fetch, and repeated
                // forced calls collapse into that single follow-up.
                if (force) refreshRequested = true
                return
            }
            scheduleRefresh()
        }
    }

    private fun scheduleRefresh() {
        refreshing = true
        val generation = generation
        // The coroutine is launched lazily and then started. The generation captured here is
        // compared again after the fetch, so a result from a different generation is dropped.
        scope.launch(start = CoroutineStart.LAZY) {
            try {
                // Identity is sampled before the fetch, so the stored snapshot records the
                // credentials seen when the request began.
                val identity = identityProvider()
                val models = try {
                    fetcher()
                } catch (expected: CancellationException) {
                    throw expected
                } catch (_: Exception) {
                    null
                }
                synchronized(lock) {
                    if (generation != this@SnapshotCache.generation) return@synchronized
                    if (models != null && models.isNotEmpty()) {
                        storeSnapshot(models, identity)
                    } else {
                        lastFailureMillis = clock()
                    }
                }
            } finally {
                // This runs even on cancellation. It clears the busy flag and launches the queued
                // forced refresh if one was requested.
                synchronized(lock) {
                    refreshing = false
                    if (refreshRequested) {
                        refreshRequested = false
                        scheduleRefresh()
                    }
                }
            }
        }.start()
    }

    private fun readSnapshot(): ClaudeModelCatalogSnapshot? {
        if (!cacheFile.isFile) return null
        return runCatching {
            json.decodeFromString(ClaudeModelCatalogSnapshot.serializer(), cacheFile.readText())
        }.getOrNull()
            ?.takeIf { it.models.isNotEmpty() }
    }

    private fun storeSnapshot(models: List<ClaudeModelInfo>, credentialsModifiedAtMillis: Long?) {
        val newSnapshot = ClaudeModelCatalogSnapshot(
            fetchedAtMillis = clock(),
            models = models,
            credentialsModifiedAtMillis = credentialsModifiedAtMillis,
        )
        snapshot = newSnapshot
        // Memory and the flow are updated before the file. A failed write is swallowed, so the new
        // list still serves this process.
        snapshotState.value = models
        runCatching {
            cacheFile.parentFile?.mkdirs()
            cacheFile.writeText(
                json.encodeToString(ClaudeModelCatalogSnapshot.serializer(), newSnapshot),
            )
        }
    }
}
