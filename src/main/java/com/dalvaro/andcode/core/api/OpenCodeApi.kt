/*
 * Declares the suspending operations a client calls for projects, files, version control,
 * sessions, messages, commands, providers, MCP servers, configuration and pending questions. Each
 * suspending operation returns the model type of its reply. Most
 * members are abstract, but a few have defaults: projectSessions forwards to sessions,
 * archivedSessions yields an empty list, and unarchiveSession and forkSession throw
 * UnsupportedOperationException unless an implementation overrides them. events is the only member
 * that does not suspend.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

interface OpenCodeApi {
    suspend fun health(): OpenCodeHealth

    suspend fun currentProject(directory: String? = null): OpenCodeProject

    suspend fun pathInfo(directory: String? = null): OpenCodePathInfo

    suspend fun files(directory: String, path: String): List<OpenCodeFileNode>

    suspend fun fileContent(directory: String, path: String): OpenCodeFileContent

    suspend fun fileStatus(directory: String): List<OpenCodeFileChange>

    suspend fun vcsInfo(directory: String): OpenCodeVcsInfo

    suspend fun vcsStatus(directory: String): List<OpenCodeFileChange>

    /**
     * mode defaults to "git". A null contextLines leaves the amount of surrounding context to the
     * implementation.
     */
    suspend fun vcsDiff(directory: String, mode: String = "git", contextLines: Int? = null): List<OpenCodeFileChange>

    suspend fun searchText(directory: String, pattern: String): List<OpenCodeSearchMatch>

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
    ): List<String>

    suspend fun projects(directory: String? = null): List<OpenCodeProject>

    suspend fun sessions(directory: String? = null): List<OpenCodeSession>

    /**
     * By default this forwards to sessions with the same directory, so an implementation without a
     * separate per-project listing returns exactly what sessions(directory) returns.
     */
    suspend fun projectSessions(directory: String): List<OpenCodeSession> = sessions(directory)

    /**
     * By default this returns an empty OpenCodeSession list instead of failing, so callers see "no
     * archived sessions" rather than an error.
     */
    suspend fun archivedSessions(directory: String? = null): List<OpenCodeSession> = emptyList()

    suspend fun session(sessionId: String): OpenCodeSession

    suspend fun createSession(directory: String? = null, title: String? = null): OpenCodeSession

    suspend fun renameSession(sessionId: String, title: String, directory: String? = null): OpenCodeSession

    suspend fun deleteSession(sessionId: String, directory: String? = null): Boolean

    suspend fun archiveSession(sessionId: String, directory: String? = null): OpenCodeSession

    /**
     * By default this throws UnsupportedOperationException, so callers must catch it unless the
     * implementation overrides this method.
     */
    suspend fun unarchiveSession(sessionId: String, directory: String? = null): OpenCodeSession =
        throw UnsupportedOperationException("This server cannot restore archived sessions")

    /**
     * This also throws UnsupportedOperationException by default. A null messageId leaves the fork
     * point to the overriding implementation.
     */
    suspend fun forkSession(sessionId: String, messageId: String? = null): OpenCodeSession =
        throw UnsupportedOperationException("Session fork is not supported by this API")

    suspend fun messages(sessionId: String): List<OpenCodeMessage>

    suspend fun promptAsync(sessionId: String, request: PromptRequest): Unit

    suspend fun executeCommand(
        sessionId: String,
        command: String,
        arguments: String = "",
        agent: String? = null,
        provider: String? = null,
        model: String? = null,
    ): Unit

    suspend fun agents(): List<OpenCodeAgent>

    suspend fun commands(): List<OpenCodeCommand>

    suspend fun skills(): List<OpenCodeSkill>

    suspend fun providers(): ProviderCatalog

    suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>>

    suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String> = emptyMap()): ProviderAuthAuthorization

    suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean

    suspend fun configProviders(): List<ConfiguredProvider>

    suspend fun setProviderApiKey(providerId: String, key: String, extra: Map<String, String> = emptyMap()): Boolean

    suspend fun removeProviderAuth(providerId: String): Boolean

    suspend fun mcpServers(): List<McpServer>

    suspend fun mcpAuth(name: String): McpAuthStart

    suspend fun mcpAuthCallback(name: String, code: String): McpAuthStatus

    suspend fun removeMcpAuth(name: String): Boolean

    suspend fun connectMcpServer(name: String): Boolean

    suspend fun disconnectMcpServer(name: String): Boolean

    suspend fun config(): JsonElement

    suspend fun updateConfig(body: JsonObject): JsonElement

    suspend fun pendingQuestions(directory: String? = null): List<QuestionRequest>

    suspend fun answerQuestion(requestId: String, answers: List<List<String>>, message: String? = null): Boolean

    suspend fun rejectQuestion(requestId: String, sessionId: String? = null): Boolean

    suspend fun addMcpServer(body: JsonObject): Map<String, McpAuthStatus>

    suspend fun sessionDiff(sessionId: String, messageId: String? = null, directory: String? = null): List<OpenCodeFileChange>

    suspend fun sessionTodo(sessionId: String, directory: String? = null): List<OpenCodeTodo>

    /**
     * remember defaults to false. response is passed as a plain string with no checking at this
     * level.
     */
    suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean = false): Boolean

    suspend fun deleteMessage(sessionId: String, messageId: String): Boolean

    suspend fun abortSession(sessionId: String): Boolean

    suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Boolean

    /**
     * This is not a suspend function, so it can be called outside a coroutine and returns its Flow
     * without waiting.
     */
    fun events(): Flow<OpenCodeEvent>
}
