package app.session

import app.permission.PermissionResponse
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * One chat backend the app talks to: an OpenCode server, or a local agent (Claude Code,
 * Antigravity) that answers the same calls. Screens, the session monitor and the schedules drive
 * sessions only through this interface.
 */
interface ActiveChatSession {
    /** Stable id of the backend (a runtime id), used as the key of its cached sessions. */
    val id: String

    /** Name shown for the backend in lists and notifications. */
    val displayName: String

    /** Whether the backend runs on this device or on a server. */
    val location: ProviderLocation

    /** The backend's live events: session, message, permission and question updates. */
    fun events(): Flow<OpenCodeEvent>

    suspend fun health(): OpenCodeHealth

    suspend fun listSessions(directory: String?): List<OpenCodeSession>

    suspend fun session(sessionId: String): OpenCodeSession

    suspend fun createSession(title: String?, directory: String?): OpenCodeSession

    suspend fun forkSession(sessionId: String, messageId: String?): OpenCodeSession

    suspend fun archiveSession(sessionId: String): OpenCodeSession

    suspend fun deleteSession(sessionId: String): Boolean

    /** Asks the backend to stop the session's running turn; true when it accepted. */
    suspend fun abortSession(sessionId: String): Boolean

    suspend fun summarizeSession(sessionId: String, providerId: String, modelId: String): Boolean

    suspend fun messages(sessionId: String): List<OpenCodeMessage>

    suspend fun sendPrompt(sessionId: String, request: PromptRequest)

    /** Questions the agent is waiting on, for one directory or (null) all of them. */
    suspend fun pendingQuestions(directory: String?): List<QuestionRequest>

    /** Answers a permission request; [remember] keeps the answer for later requests of its kind. */
    suspend fun replyToPermission(
        sessionId: String,
        requestId: String,
        reply: PermissionResponse,
        remember: Boolean,
    ): Boolean

    suspend fun config(): JsonElement

    suspend fun updateConfig(config: JsonObject): JsonElement

    /** The providers and models the backend offers, with its defaults and the connected ones. */
    suspend fun providers(): ProviderCatalog

    suspend fun configProviders(): List<ConfiguredProvider>

    suspend fun commands(): List<OpenCodeCommand>

    suspend fun skills(): List<OpenCodeSkill>

    suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String>): ProviderAuthAuthorization

    suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean

    suspend fun setProviderApiKey(providerId: String, apiKey: String, extra: Map<String, String> = emptyMap()): Boolean

    suspend fun removeProviderAuth(providerId: String): Boolean

    /** The backend's name as the notifications and schedules label it. */
    fun label(): String = displayName

    /** [health] as a Result, for callers that retry on failure. */
    suspend fun checkHealth(): Result<OpenCodeHealth> = runCatching { health() }

    /** [providers] under the name the session manager loads it by. */
    suspend fun fetchProviders(): ProviderCatalog = providers()

    /** [messages] under the names the chat loaders use. */
    suspend fun getMessages(sessionId: String): List<OpenCodeMessage> = messages(sessionId)

    suspend fun loadMessages(sessionId: String): List<OpenCodeMessage> = messages(sessionId)
}

/** The same backend, under the name the chat and settings code use for it. */
typealias SessionRepository = ActiveChatSession
