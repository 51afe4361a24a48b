/*
 * Declares the suspending operations a client calls for projects, files, version control,
 * sessions, messages, commands, providers, MCP servers, configuration and pending questions. Every
 * suspending operation returns Any, so callers must cast or inspect each result themselves. Most
 * members are abstract, but a few have defaults: projectSessions forwards to sessions,
 * archivedSessions yields an empty list, and unarchiveSession and forkSession throw
 * UnsupportedOperationException unless an implementation overrides them. events is the only member
 * that does not suspend.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonObject

interface OpenCodeApi {
    suspend fun health(): Any

    suspend fun currentProject(directory: String? = null): Any

    suspend fun pathInfo(directory: String? = null): Any

    suspend fun files(directory: String, path: String): Any

    suspend fun fileContent(directory: String, path: String): Any

    suspend fun fileStatus(directory: String): Any

    suspend fun vcsInfo(directory: String): Any

    suspend fun vcsStatus(directory: String): Any

    /**
     * mode defaults to "git". A null contextLines leaves the amount of surrounding context to the
     * implementation.
     */
    suspend fun vcsDiff(directory: String, mode: String = "git", contextLines: Int? = null): Any

    suspend fun searchText(directory: String, pattern: String): Any

    /**
     * Only directory and query are required. dirs, type and limit stay null when omitted, so any
     * filtering or capping is up to the implementation.
     */
    suspend fun findFiles(
        directory: String,
        query: String,
        dirs: Boolean? = null,
        type: String? = null,
        limit: Int? = null,
    ): Any

    suspend fun projects(directory: String? = null): Any

    suspend fun sessions(directory: String? = null): Any

    /**
     * By default this forwards to sessions with the same directory, so an implementation without a
     * separate per-project listing returns exactly what sessions(directory) returns.
     */
    suspend fun projectSessions(directory: String): Any = sessions(directory)

    /**
     * By default this returns an empty OpenCodeSession list instead of failing, so callers see "no
     * archived sessions" rather than an error.
     */
    suspend fun archivedSessions(directory: String? = null): Any = emptyList<OpenCodeSession>()

    suspend fun session(sessionId: String): Any

    suspend fun createSession(directory: String? = null, title: String? = null): Any

    suspend fun renameSession(sessionId: String, title: String, directory: String? = null): Any

    suspend fun deleteSession(sessionId: String, directory: String? = null): Any

    suspend fun archiveSession(sessionId: String, directory: String? = null): Any

    /**
     * By default this throws UnsupportedOperationException, so callers must catch it unless the
     * implementation overrides this method.
     */
    suspend fun unarchiveSession(sessionId: String, directory: String? = null): Any =
        throw UnsupportedOperationException("This server cannot restore archived sessions")

    /**
     * This also throws UnsupportedOperationException by default. A null messageId leaves the fork
     * point to the overriding implementation.
     */
    suspend fun forkSession(sessionId: String, messageId: String? = null): Any =
        throw UnsupportedOperationException("Session fork is not supported by this API")

    suspend fun messages(sessionId: String): Any

    suspend fun promptAsync(sessionId: String, request: PromptRequest): Any

    suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String = "",
        agent: String? = null,
        provider: String? = null,
        model: String? = null,
    ): Any

    suspend fun agents(): Any

    suspend fun commands(): Any

    suspend fun skills(): Any

    suspend fun providers(): Any

    suspend fun providerAuthMethods(): Any

    suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String> = emptyMap()): Any

    suspend fun completeProviderOAuth(providerId: String, method: Int, code: String): Any

    suspend fun configProviders(): Any

    suspend fun setProviderApiKey(providerId: String, key: String, extra: Map<String, String> = emptyMap()): Any

    suspend fun removeProviderAuth(providerId: String): Any

    suspend fun mcpServers(): Any

    suspend fun mcpAuth(name: String): Any

    suspend fun mcpAuthCallback(name: String, code: String): Any

    suspend fun removeMcpAuth(name: String): Any

    suspend fun connectMcpServer(name: String): Any

    suspend fun disconnectMcpServer(name: String): Any

    suspend fun config(): Any

    suspend fun updateConfig(body: JsonObject): Any

    suspend fun pendingQuestions(directory: String? = null): Any

    suspend fun answerQuestion(requestId: String, answers: List<List<String>>, message: String? = null): Any

    suspend fun rejectQuestion(requestId: String, sessionId: String? = null): Any

    suspend fun addMcpServer(body: JsonObject): Any

    suspend fun sessionDiff(sessionId: String, messageId: String? = null, directory: String? = null): Any

    suspend fun sessionTodo(sessionId: String, directory: String? = null): Any

    /**
     * remember defaults to false. response is passed as a plain string with no checking at this
     * level.
     */
    suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean = false): Any

    suspend fun deleteMessage(sessionId: String, messageId: String): Any

    suspend fun abortSession(sessionId: String): Any

    suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Any

    /**
     * This is not a suspend function, so it can be called outside a coroutine and returns its Flow<Any?>
     * without waiting.
     */
    fun events(): Flow<Any?>
}
