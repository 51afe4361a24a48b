/*
 * Adapts an OpenCode server to the ActiveChatSession interface by passing each call to the
 * ProfileConnection that connection() returns. Every method asks connection() once per call, so
 * when a subclass rebuilds its connection after the port or password changes, the next call uses
 * the new one; this class keeps no state of its own. Only the two OAuth sign-in steps go through
 * retrying, which asks connection() again after an IOException. Every other call fails with its
 * first exception. Events come through a cold flow that EventForwarder fills for each collector.
 */
package app.runtime2

import app.permission.PermissionResponse
import app.project.ProjectItem
import app.session.ActiveChatSession
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.McpAuthStart
import com.dalvaro.andcode.core.api.McpAuthStatus
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.OpenCodeTodo
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionRequest
import connection.ProfileConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.io.IOException

/**
 * An OpenCode server as one chat backend, reached through [connection], which a subclass may build
 * anew for each call (the local runtime's port and password can change between calls). Every call
 * goes to that connection; provider sign-in is tried once more on a fresh connection when the
 * server could not be reached.
 */
abstract class ProviderHub : ActiveChatSession {
    /**
     * This class never caches the result: it is called at the start of every call below. Any
     * exception it throws reaches the caller, except that inside retrying an IOException from it
     * counts as a failed attempt.
     */
    abstract suspend fun connection(): ProfileConnection

    /** Runs [call] on the connection, and once more on a fresh one when the server could not be reached. */
    suspend fun <T> retrying(call: suspend ProfileConnection.() -> T): T {
        // Counts failed attempts. A first IOException raises it to 1 and the loop asks
        // connection() again; a second raises it to 2 and is rethrown, so the server is tried at
        // most twice.
        var attempt = 0
        while (true) {
            try {
                // connection() sits inside the try, so the second attempt uses whatever connection
                // the subclass returns at that moment. An IOException thrown while building that
                // connection is also caught.
                return connection().call()
            } catch (e: IOException) {
                // Only IOException is caught. Any other exception, including coroutine
                // cancellation, leaves on the first attempt.
                if (++attempt >= 2) throw e
            }
        }
    }

    /**
     * flow<Any?> builds a cold flow, so each collector runs its own EventForwarder.forward with
     * itself as the target. Two collectors therefore make two forwarders. The cast to
     * Flow<OpenCodeEvent> is unchecked and does not inspect the elements.
     */
    @Suppress("UNCHECKED_CAST")
    override fun events(): Flow<OpenCodeEvent> = flow<Any?> { EventForwarder(this@ProviderHub).forward(this) } as Flow<OpenCodeEvent>

    /**
     * Like every plain forwarder below, this makes a single attempt, so a server that cannot be
     * reached fails the call at once.
     */
    override suspend fun health(): OpenCodeHealth = connection().health()

    override suspend fun listSessions(directory: String?): List<OpenCodeSession> = connection().listSessions(directory)

    override suspend fun listArchivedSessions(directory: String?): List<OpenCodeSession> = connection().listArchivedSessions(directory)

    override suspend fun listProjects(): List<ProjectItem> = connection().listProjects()

    override suspend fun session(sessionId: String): OpenCodeSession = connection().session(sessionId)

    override suspend fun createSession(title: String?, directory: String?): OpenCodeSession = connection().createSession(title, directory)

    override suspend fun renameSession(sessionId: String, title: String): OpenCodeSession = connection().renameSession(sessionId, title)

    override suspend fun forkSession(sessionId: String, messageId: String): OpenCodeSession = connection().forkSession(sessionId, messageId)

    override suspend fun archiveSession(sessionId: String): OpenCodeSession = connection().archiveSession(sessionId)

    override suspend fun unarchiveSession(sessionId: String): OpenCodeSession = connection().unarchiveSession(sessionId)

    /**
     * The Boolean comes straight from the connection; this class adds no meaning to false.
     */
    override suspend fun deleteSession(sessionId: String): Boolean = connection().deleteSession(sessionId)

    override suspend fun abortSession(sessionId: String): Boolean = connection().abortSession(sessionId)

    override suspend fun summarizeSession(sessionId: String, providerId: String?, modelId: String?): Boolean =
        connection().summarizeSession(sessionId, providerId, modelId)

    override suspend fun getSessionMessages(sessionId: String): List<OpenCodeMessage> = connection().getSessionMessages(sessionId)

    override suspend fun deleteMessage(sessionId: String, messageId: String): Boolean = connection().deleteMessage(sessionId, messageId)

    override suspend fun getSessionTodos(sessionId: String, directory: String?): List<OpenCodeTodo> =
        connection().getSessionTodos(sessionId, directory)

    override suspend fun sessionDiff(sessionId: String, directory: String?, messageId: String?): List<OpenCodeFileChange> =
        connection().sessionDiff(sessionId, directory, messageId)

    /**
     * The return type is inferred from ProfileConnection.sendPrompt through the expression body.
     */
    override suspend fun sendPrompt(sessionId: String, request: PromptRequest) = connection().sendPrompt(sessionId, request)

    override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> = connection().pendingQuestions(directory)

    override suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String?): Boolean =
        connection().answerQuestion(requestId, answers, directory)

    override suspend fun rejectQuestion(requestId: String, reason: String): Boolean = connection().rejectQuestion(requestId, reason)

    override suspend fun replyToPermission(sessionId: String, requestId: String, reply: PermissionResponse, remember: Boolean): Boolean =
        connection().replyToPermission(sessionId, requestId, reply, remember)

    override suspend fun agents(): List<OpenCodeAgent> = connection().agents()

    override suspend fun commands(): List<OpenCodeCommand> = connection().commands()

    override suspend fun skills(): List<OpenCodeSkill> = connection().skills()

    override suspend fun config(): JsonElement = connection().config()

    override suspend fun updateConfig(config: JsonObject): JsonElement = connection().updateConfig(config)

    override suspend fun providers(): ProviderCatalog = connection().providers()

    override suspend fun configProviders(): List<ConfiguredProvider> = connection().configProviders()

    override suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>> = connection().providerAuthMethods()

    /**
     * Inside retrying, the lambda's receiver is the ProfileConnection, so this resolves to the
     * connection's authorizeProvider rather than back into this method.
     */
    override suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization =
        retrying { authorizeProvider(providerId, method, inputs) }

    /**
     * The call resolves the same way as authorizeProvider. A null code is passed on unchanged, as
     * ProviderRepository.awaitCallback sends it for a sign-in the server finishes through its own
     * callback.
     */
    override suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean =
        retrying { completeProviderOAuth(providerId, method, code) }

    /**
     * This is not retried, unlike the two OAuth steps above; extra is passed through as given.
     */
    override suspend fun setProviderApiKey(providerId: String, apiKey: String, extra: Map<String, String>): Boolean =
        connection().setProviderApiKey(providerId, apiKey, extra)

    override suspend fun removeProviderAuth(providerId: String): Boolean = connection().removeProviderAuth(providerId)

    override suspend fun mcpServers(): List<McpServer> = connection().mcpServers()

    override suspend fun addMcpServer(config: JsonObject): McpServer = connection().addMcpServer(config)

    override suspend fun connectMcpServer(name: String): Boolean = connection().connectMcpServer(name)

    override suspend fun disconnectMcpServer(name: String): Boolean = connection().disconnectMcpServer(name)

    override suspend fun mcpAuth(name: String): McpAuthStart = connection().mcpAuth(name)

    override suspend fun mcpAuthCallback(name: String, code: String): McpAuthStatus = connection().mcpAuthCallback(name, code)

    override suspend fun removeMcpAuth(name: String): Boolean = connection().removeMcpAuth(name)

    override suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo = connection().vcsInfo(directory)

    override suspend fun vcsStatus(directory: String?): List<OpenCodeFileChange> = connection().vcsStatus(directory)

    /**
     * mode and contextLines go through untouched. vcsDiffFor below fixes them to "git" and null.
     */
    override suspend fun vcsDiff(directory: String?, mode: String, contextLines: Int?): List<OpenCodeFileChange> =
        connection().vcsDiff(directory, mode, contextLines)

    /** The git diff of [directory] with the server's default context. */
    suspend fun vcsDiffFor(directory: String?): List<OpenCodeFileChange> = vcsDiff(directory, "git", null)

    /**
     * Null filters (dirs, type, limit) stay null; this class applies no defaults of its own.
     */
    override suspend fun findFiles(directory: String?, query: String, dirs: Boolean?, type: String?, limit: Int?): List<String> =
        connection().findFiles(directory, query, dirs, type, limit)

    override suspend fun searchText(directory: String?, pattern: String): List<OpenCodeSearchMatch> =
        connection().searchText(directory, pattern)

    override suspend fun listFiles(path: String, directory: String?): List<OpenCodeFileNode> = connection().listFiles(path, directory)

    override suspend fun readFile(path: String, directory: String?): OpenCodeFileContent = connection().readFile(path, directory)

    /**
     * The parameters here come as directory, then path, the reverse of listFiles and readFile.
     * Callers using positional arguments must keep that order.
     */
    override suspend fun fileStatus(directory: String?, path: String?): List<OpenCodeFileChange> = connection().fileStatus(directory, path)
}
