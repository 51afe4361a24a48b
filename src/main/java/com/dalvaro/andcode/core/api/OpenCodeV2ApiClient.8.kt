/*
 * Adapts server read endpoints to the OpenCodeApi domain types. Each call runs its read on the IO
 * dispatcher and decodes the response body with the injected json into V2 types. It then maps
 * those types onto the shared models. That json instance is the only state held, and it is also
 * passed into message conversion.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import requests.get

class OpenCodeV2ApiClient(@JvmField val json: Json) : OpenCodeApi {

    companion object

    override suspend fun mcpServers(): List<McpServer> = withContext(Dispatchers.IO) {
        executeRead(get("api/mcp", emptyList()), reader = { body -> json.decodeFromString<List<V2McpServer>>(body) })
    }.map { value ->
        val objectStatus = value.status as? JsonObject
        McpServer(
            name = value.name,
            status = objectStatus?.let { textOf(it, "status") } ?: (value.status as? JsonPrimitive)?.contentOrNull,
            error = objectStatus?.let { textOf(it, "error") },
        )
    }

    /**
     * Non-object pages are dropped before each page is expanded into messages.
     */
    override suspend fun messages(sessionId: String): List<ChatMessage> =
        messagePages(sessionId).filterIsInstance<JsonObject>().flatMap { value -> value.toMessages(sessionId, json) }

    override suspend fun pathInfo(path: String): OpenCodePathInfo {
        val value = withContext(Dispatchers.IO) { executeRead(get("api/location", locationQuery(path)), reader = { body -> json.decodeFromString<V2LocationInfo>(body) }) }
        // Worktree prefers the project's canonical path and falls back to the reported directory.
        return OpenCodePathInfo(
            home = "",
            state = "",
            config = "",
            worktree = value.project?.canonical ?: value.directory,
            directory = value.directory,
        )
    }

    /**
     * Each pending form becomes one question tied to the given session.
     */
    override suspend fun pendingQuestions(sessionId: String): List<QuestionRequest> = pendingForms(sessionId).map { it.toQuestionRequest(sessionId) }

    // The project list is requested without a query; the directory is not sent.
    override suspend fun projects(directory: String): List<OpenCodeProject> = withContext(Dispatchers.IO) { executeRead(get("api/project", emptyList()), reader = { body -> json.decodeFromString<List<V2Project>>(body) }) }.map { value -> OpenCodeProject(id = value.id, worktree = value.canonical ?: "", name = value.name) }
}
