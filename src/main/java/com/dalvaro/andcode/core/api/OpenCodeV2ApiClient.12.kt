/*
 * Serves session unarchiving and version-control queries for a V2 OpenCode server. Each read
 * builds a path and a location query from the session id, runs `executeRead` on the IO dispatcher,
 * and decodes the body into V2 models that are then mapped to the shared types. Unarchiving sends
 * a patch and then reads the session back to confirm the change. Config updates are always
 * refused.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class OpenCodeV2ApiClient(
    val json: Json,
) : OpenCodeApi {
    override suspend fun unarchiveSession(
        sessionId: String,
        directory: String?,
    ): OpenCodeSession {
        // The raw session is read first so that its existing metadata keys are resent unchanged
        // alongside the cleared marker.
        val session = rawSession(sessionId)
        val metadata = session.metadata
        // Null metadata becomes an empty map. `+` then adds or replaces the marker key, so
        // `{"a":1,"andcode.archivedAt":x}` becomes `{"a":1,"andcode.archivedAt":null}`.
        val existingMetadata =
            metadata ?: emptyMap()
        // Null out the archive marker in metadata and clear `archived` in one write,
        // then read the session back.
        val cleared =
            JsonObject(existingMetadata + ("andcode.archivedAt" to JsonNull))

        val builder =
            requestBuilder("api/session/" + encodePath(sessionId))
                .patch(
                    jsonBody(
                        buildJsonObject {
                            put("metadata", cleared)
                            put("archived", false)
                        },
                    ),
                )
        sendVoid(builder)
        // The read-back is the only check. If `time.archived` is still non-null, `error` throws
        // `IllegalStateException` instead of returning the session.
        val restored = session(sessionId)
        if (restored.time.archived != null) error("The server kept the session archived")
        return restored
    }


    /**
     * This always throws, so callers get no result and the server config is never changed.
     */
    override suspend fun updateConfig(config: JsonObject) =
        throw UnsupportedOperationException(
            "This OpenCode server is V2, which only accepts shell settings over the API. Edit opencode.json on the server to change this configuration.",
        )

    override suspend fun vcsDiff(
        sessionId: String,
        mode: String,
        contextLines: Int?,
    ): List<FileChange> {
        val path = "api/vcs/diff"
        // The incoming mode is passed through `v2DiffMode` before being sent, and the location
        // query is merged with it.
        val query =
            locationQuery(sessionId) + query("mode" to v2DiffMode(mode))
        // contextLines is not sent to the V2 server.
        val changes: List<V2FileChange> =
            withContext(Dispatchers.IO) {
                executeRead(request(path, query)) { body -> json.decodeFromString<List<V2FileChange>>(body) }
            }
        return changes.map { it.toFileChange() }
    }

    override suspend fun vcsInfo(sessionId: String): OpenCodeVcsInfo {
        val path = "api/vcs"
        val query = locationQuery(sessionId)

        val info: V2VcsInfo =
            withContext(Dispatchers.IO) {
                executeRead(request(path, query)) { body -> json.decodeFromString<V2VcsInfo>(body) }
            }
        // The base lookup always runs as a second request. A body that is not a JSON object gives
        // a null base, and only `OpenCodeApiException` is absorbed here.
        val base: V2VcsBase? =
            try {
                val baseQuery = locationQuery(sessionId)
                val baseElement: JsonElement =
                    withContext(Dispatchers.IO) {
                        executeRead(request("api/vcs/base", baseQuery)) { body -> json.decodeFromString<JsonElement>(body) }
                    }
                (baseElement as? JsonObject)?.let { json.decodeFromJsonElement(V2VcsBase.serializer(), it) }
            } catch (_: OpenCodeApiException) {
                // A failed base lookup is not fatal; the base stays unknown.
                null
            }
        // The branch's own default wins. For example, if `defaultBranch` is null and the base name
        // is "main", the result is "main".
        return OpenCodeVcsInfo(
            branch = info.branch?.current,
            defaultBranch = info.branch?.defaultBranch ?: base?.name,
        )
    }

    /**
     * This works like `vcsDiff` but sends no mode, returning the mapped status list.
     */
    override suspend fun vcsStatus(sessionId: String): List<FileChange> {
        val path = "api/vcs/status"
        val query = locationQuery(sessionId)
        val changes: List<V2FileChange> =
            withContext(Dispatchers.IO) {
                executeRead(request(path, query)) { body -> json.decodeFromString<List<V2FileChange>>(body) }
            }
        return changes.map { it.toFileChange() }
    }

    companion object
}
