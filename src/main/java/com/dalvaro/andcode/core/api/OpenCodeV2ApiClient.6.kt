/*
 * Serves project lookup, session deletion, server disconnect, an event stream and command
 * execution over HTTP, building each request from a relative path and either mapping the reply or
 * discarding it. The event stream is a flow that reopens itself after failures. Command execution
 * and session deletion share a map of per-session mutexes, so the steps of one command for a
 * session finish before the next command for that session begins, and deleting a session drops its
 * lock.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// This file holds part of the OpenCodeV2ApiClient class. This part covers the
// project lookup, session deletion, MCP disconnect, event stream and command
// execution calls. The helpers it calls are declared in the other parts.
internal class OpenCodeV2ApiClient : OpenCodeApi {
    /**
     * Holds one Mutex per session id: it is created on that session's first command and removed
     * once that session is deleted.
     */
    private val sessionLocks = ConcurrentHashMap<String, Mutex>()

    override suspend fun currentProject(workspaceId: String?): OpenCodeProject {
        val query = locationQuery(workspaceId)
        return withContext(Dispatchers.IO) {
            val request = requestBuilder("api/location", query).get().build()
            // When the location has no project, the result falls back to id "global" and to the
            // location's directory as its path.
            executeRead(request) { json.decodeFromString<V2LocationInfo>(it) }
        }.let { location ->
            OpenCodeProject(
                location.project?.id ?: "global",
                location.project?.canonical ?: location.directory,
            )
        }
    }

    override suspend fun deleteMessage(sessionId: String, messageId: String) {
        throw UnsupportedOperationException("OpenCode V2 cannot delete messages")
    }

    override suspend fun deleteSession(sessionId: String, workspaceId: String?): Boolean {
        val request = requestBuilder("api/session/" + encodePath(sessionId)).delete()
        sendVoid(request)
        // The lock is removed only after sendVoid returns, so if the delete throws, the mutex
        // stays and true is never returned.
        sessionLocks.remove(sessionId)
        return true
    }

    override suspend fun disconnectMcpServer(name: String): Boolean {
        val request = requestBuilder("api/experimental/mcp/" + encodePath(name) + "/disconnect")
            .post(jsonBody(JsonObject(emptyMap())))
        sendVoid(request)
        return true
    }

    // Client errors (status below 500) end the stream; other failures retry after a backoff delay.
    override fun events(): Flow<OpenCodeEvent> = flow {
        // Each retry collects this block again and opens a fresh stream; attempt starts at 0, so
        // the first delay is backoffMillis(0).
        emitAll(singleEventStream())
    }.retryWhen { cause, attempt ->
        if (cause is OpenCodeApiException && cause.statusCode < 500) {
            false
        } else {
            delay(backoffMillis(attempt))
            true
        }
    }

    override suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String,
        agentId: String?,
        modelId: String?,
        modelProviderId: String?,
    ) {
        // ConcurrentMap.getOrPut relies on putIfAbsent, so callers that race here still end up
        // locking the same Mutex.
        sessionLocks.getOrPut(sessionId) { Mutex() }.withLock {
            // A null or blank agent id skips applyAgent and leaves the agent unchanged.
            agentId?.takeUnless(String::isBlank)?.let { applyAgent(sessionId, it) }
            // With limit 2, "p/m/x" splits into "p" and "m/x", so only the first slash is used; an
            // id with no slash skips applyModel.
            modelId?.split("/", limit = 2)?.takeIf { it.size == 2 }?.let { parts ->
                applyModel(sessionId, parts[0], parts[1], modelProviderId)
            }
            sendVoid(
                requestBuilder("api/session/" + encodePath(sessionId) + "/command")
                    .post(jsonBody(buildJsonObject {
                        put("name", command)
                        put("text", arguments)
                    })),
            )
        }
    }
}
