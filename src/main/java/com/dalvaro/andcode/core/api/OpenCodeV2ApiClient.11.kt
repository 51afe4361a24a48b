/*
 * Implements the OpenCode API by calling the server's v2 HTTP routes under api/, with each id
 * path-encoded and request bodies sent as JSON. Write calls send their request and then either
 * fetch state again, as renaming does, or return true. Some operations return an empty list or
 * throw instead of contacting the server. Integration methods for each provider are held in a
 * concurrent map, which key setup reads.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OpenCodeV2ApiClient : OpenCodeApi {
    /**
     * Keyed by provider id. setProviderApiKey takes the first "key" type method from it, and a
     * missing entry means no answer field is sent.
     */
    private val integrationMethods = ConcurrentHashMap<String, List<V2IntegrationMethod>>()

    override suspend fun sessions(projectId: String): List<OpenCodeSession> {
        // Any session with an archived time is dropped, so archived sessions never appear in this
        // list.
        return allSessions(projectId).filter { it.time.archived == null }
    }

    override suspend fun session(sessionId: String): OpenCodeSession {
        return rawSession(sessionId).toSession()
    }

    override suspend fun renameSession(sessionId: String, title: String, projectId: String): OpenCodeSession {
        requestBuilder("api/session/${encodePath(sessionId)}")
            .patch(jsonBody(buildJsonObject { put("title", title) }))
            .sendVoid()
        // The rename request's reply is not used; the session is fetched again so the caller gets
        // its current state.
        return session(sessionId)
    }

    override suspend fun summarizeSession(
        sessionId: String,
        projectId: String,
        directory: String,
    ): Boolean {
        requestBuilder("api/session/${encodePath(sessionId)}/compact")
            .post(jsonBody(buildJsonObject {}))
            .sendVoid()
        return true
    }

    override suspend fun respondPermission(
        sessionId: String,
        permissionId: String,
        decision: String,
        allowAlways: Boolean,
    ): Boolean {
        // A one-time approval becomes "always" when allowAlways is set. For example, ("once",
        // true) sends "always", while ("reject", true) sends "reject" unchanged.
        val reply = if (allowAlways && decision == "once") "always" else decision
        requestBuilder("api/session/${encodePath(sessionId)}/permission/${encodePath(permissionId)}/reply")
            .post(jsonBody(buildJsonObject { put("decision", reply) }))
            .sendVoid()
        return true
    }

    override suspend fun sessionTodo(sessionId: String, projectId: String): List<OpenCodeTodo> {
        return emptyList()
    }

    override suspend fun sessionDiff(
        sessionId: String,
        messageId: String,
        projectId: String,
    ): List<OpenCodeFileChange> {
        return getData<List<V2FileChange>>("api/session/${encodePath(sessionId)}/diff").map { it.toFileChange() }
    }

    override suspend fun searchText(
        query: String,
        projectId: String
    ): List<OpenCodeSearchResult> {
        // Callers get this exception, not an empty result.
        throw UnsupportedOperationException("OpenCode V2 has no text search")
    }

    override suspend fun setProviderApiKey(
        providerId: String,
        apiKey: String,
        form: Map<String, String>,
    ): Boolean {
        val method = integrationMethods[providerId].orEmpty().firstOrNull { it.type == "key" }
        val body = buildJsonObject {
            put("key", apiKey)
            // The answer field is included only when answerFor returns a non-null value.
            answerFor(method?.form, form)?.let { put("answer", it) }
        }
        requestBuilder("api/integration/${encodePath(providerId)}/connect/key")
            .post(jsonBody(body))
            .sendVoid()
        return true
    }

    override suspend fun skills(): List<OpenCodeSkill> {
        // The skill's id is used as its name.
        return getData<List<V2Skill>>("api/skill").map {
            OpenCodeSkill(name = it.id, description = it.description)
        }
    }
}
