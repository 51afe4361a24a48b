/*
 * Backfills a session's message history from a remote source into a HistoryCache, but only when
 * the cache holds nothing for that session. loadHistory reads raw turn items either page by page
 * (fetchAllPages) or, when the server rejects the paged method, from the whole thread
 * (fetchThreadTurns). Each item is fed through TurnMessageBuilder as a completed item, timestamps
 * are merged per message id, and the result is saved to the cache. withSessionLock runs at most
 * one load per session through a per-id Mutex, and awaitHistoryBeforeSend puts a time limit on
 * that wait. Sessions that yield no messages are remembered, and this instance never fetches them
 * again.
 */
package app.runtime2

import android.util.Log
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeTime
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * skipCheck returning true makes loadHistory return the cache untouched; requestPage receives
 * paged query parameters and requestThread receives thread query parameters, each returning the
 * raw result object.
 */
internal class CodexHistoryLoader(
    private val cache: HistoryCache,
    private val skipCheck: (String) -> Boolean,
    private val requestPage: suspend (JsonObject?) -> JsonObject,
    private val requestThread: suspend (JsonObject?) -> JsonObject
) {
    private val pageSize = 100
    /**
     * Together with pageSize this caps a backfill at 5000 items on either read path.
     */
    private val maxPages = 50

    /***** FIELDS *****/
    private val emptySessions = ConcurrentHashMap.newKeySet<String>()

    // One backfill per session at a time.
    private val sessionMutexes = ConcurrentHashMap<String, Mutex>()

    /** Longest a history read may take. */
    private val timeoutMs = 60_000L

    /***** METHODS *****/
    suspend fun awaitHistoryBeforeSend(sessionId: String, timeout: Long) {
        // On timeout withTimeoutOrNull cancels the load, which also releases the session lock, and
        // the send goes ahead; an empty but non-null result is not logged.
        val history = withTimeoutOrNull(timeout) { withSessionLock(sessionId) }
        if (history == null) {
            Log.w(TAG, "Sending without Codex history for $sessionId: the read took too long")
        }
    }

    suspend fun withSessionLock(sessionId: String): Collection<OpenCodeMessage> {
        // Later calls with this id always get the same Mutex, and entries are never removed here.
        val mutex = sessionMutexes.getOrPut(sessionId, ::Mutex)
        return mutex.withLock { loadHistory(sessionId) }
    }

    suspend fun loadHistory(sessionId: String): Collection<OpenCodeMessage> {
        val cached = cache.get(sessionId)
        // A cached, skipped or known-empty session is never fetched.
        if (cached.isNotEmpty() || skipCheck(sessionId) || sessionId in emptySessions) return cached

        val turns = try {
            withTimeoutOrNull(timeoutMs) { readHistory(sessionId) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Log.w(TAG, "Could not backfill Codex history for $sessionId", error)
            return cache.get(sessionId)
        }
        if (turns == null) {
            Log.w(TAG, "Gave up reading Codex history for $sessionId")
            return cache.get(sessionId)
        }
        // The cache is checked again because it may have been filled while the fetch ran; in that
        // case the fetched turns are discarded.
        val current = cache.get(sessionId)
        if (current.isNotEmpty() || skipCheck(sessionId)) return current

        val builder = TurnMessageBuilder()
        val messages = linkedMapOf<String, OpenCodeMessage>()

        for (turn in turns) {
            val turnId = turn.getString("turnId") ?: continue
            val item = turn["item"] as? JsonObject ?: continue
            // Each stored item is rewrapped in the shape of a live notification, so the builder
            // handles it like an item/completed event.
            val notification = JsonObject(
                mapOf(
                    "threadId" to JsonPrimitive(sessionId),
                    "turnId" to JsonPrimitive(turnId),
                    "item" to item
                )
            )
            val parsed = builder.build(sessionId, notification, "item/completed")
            val startedAt = turn.getLong("startedAtMs") ?: item.getLong("startedAtMs")
            val completedAt = turn.getLong("completedAtMs") ?: item.getLong("completedAtMs")

            for (message in parsed.messages) {
                val cachedMessage = messages[message.info.id]
                val cachedTime = cachedMessage?.info?.time
                val time = if (cachedTime == null) {
                    val created = startedAt ?: completedAt
                    if (created != null) {
                        // With no completion time, updated falls back to created.
                        OpenCodeTime(created, completedAt ?: created, completedAt)
                    } else {
                        message.info.time
                    }
                } else {
                    // A message id can appear in several items; the earliest start wins. For
                    // example, a first item with start 1000 and no completion gives created 1000,
                    // updated 1000, completed null, and a later one with start 900 and completion
                    // 2000 gives created 900, updated 2000, completed 2000.
                    val created = if (startedAt == null || startedAt >= cachedTime.created) {
                        cachedTime.created
                    } else {
                        startedAt
                    }

                    OpenCodeTime(
                        created = created,
                        updated = listOfNotNull(cachedTime.updated, startedAt, completedAt).maxOrNull()
                            ?: created,
                        completed = listOfNotNull(cachedTime.completed, completedAt).firstOrNull()
                    )
                }

                messages[message.info.id] = message.copy(
                    info = message.info.copy(time = time)
                )
            }
        }

        val parsedMessages = messages.values.map { message ->
            message.copy(parts = message.parts.map { part ->
                val status = part.state?.get("status")?.jsonPrimitive?.contentOrNull
                // A tool part left running or pending in stored history is marked as an error, so
                // it is not shown as still in progress.
                if (part.type == "tool" && status in setOf("running", "pending")) {
                    part.copy(state = part.state.orEmpty() + ("status" to JsonPrimitive("error")))
                } else {
                    part
                }
            })
        }

        if (parsedMessages.isEmpty()) {
            // An empty result is recorded so later loads of this session return at once.
            emptySessions += sessionId

            return emptyList()
        }

        parsedMessages.forEach { cache.put(sessionId, it) }
        // All messages are put first and the cache is saved once.
        cache.save()

        return cache.get(sessionId)
    }

    /** Falls back to the thread's turns when the server lacks the paged method (JSON-RPC -32601). */
    private suspend fun readHistory(sessionId: String): List<JsonObject> = try {
        fetchAllPages(sessionId)
    } catch (error: HistoryRpcException) {
        // Other RPC errors reach loadHistory's catch, which logs them and returns the cache.
        if (error.code != -32601L) throw error

        fetchThreadTurns(sessionId)
    }

    suspend fun fetchAllPages(threadId: String): List<JsonObject> {
        val notifications = mutableListOf<JsonObject>()
        var cursor: String? = null

        for (page in 0 until maxPages) {
            val params = buildJsonObject {
                put("threadId", threadId)
                cursor?.takeIf(String::isNotBlank)?.let { put("cursor", it) }
                put("limit", pageSize)
                put("sortDirection", "desc")
            }
            val result = requestPage(params)
            val data = result["data"] as? JsonArray

            if (data != null) {
                notifications += data.mapNotNull { it as? JsonObject }
            }

            // A missing or blank nextCursor ends paging.
            val next = result.getString("nextCursor")?.takeIf(String::isNotBlank) ?: break

            // A cursor that repeats would request the same page again, so paging stops.
            if (next == cursor) break

            cursor = next
        }

        // The endpoint returns newest pages first because sortDirection=desc is
        // set; reverse so the builder sees chronological order.
        return notifications.take(maxPages * pageSize).reversed()
    }

    suspend fun fetchThreadTurns(threadId: String): List<JsonObject> {
        val params = buildJsonObject {
            put("threadId", threadId)
            put("includeTurns", true)
        }
        val thread = requestThread(params)["thread"] as? JsonObject ?: return emptyList()
        val turns = thread["turns"] as? JsonArray ?: return emptyList()

        val notifications = turns.mapNotNull { turn ->
            val turnObject = turn as? JsonObject ?: return@mapNotNull null
            val turnId = turnObject.getString("id") ?: return@mapNotNull null
            val items = turnObject["items"] as? JsonArray ?: return@mapNotNull null
            // These timestamps come in seconds.
            val startedAtMs = turnObject.getLong("startedAt")?.times(1_000L)
            val completedAtMs = turnObject.getLong("completedAt")?.times(1_000L)
            items.mapNotNull { item ->
                val itemObject = item as? JsonObject ?: return@mapNotNull null
                // Builds the same record shape the paged endpoint returns, so loadHistory handles
                // both sources alike.
                buildJsonObject {
                    put("turnId", turnId)
                    put("item", itemObject)
                    startedAtMs?.let { put("startedAtMs", it) }
                    completedAtMs?.let { put("completedAtMs", it) }
                }
            }
        }.flatten()

        // Keeps the last 5000 items, matching the cap on the paged path.
        return notifications.takeLast(maxPages * pageSize)
    }

    private companion object {
        private const val TAG = "CodexHistory"
    }
}
