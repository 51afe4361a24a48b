/*
 * What the chat route body (ChatScreenContent2) reads off its states: the current backend, the chat
 * state, and the names it reads on the backend, its capabilities, the chat state and the settings.
 */
package app.chat2

import androidx.compose.runtime.State
import app.agent.Agent
import app.backend.BackendCapabilities
import app.chat.ChatUiState
import app.chat.ui.AppSettingsState
import app.runtime2.AntigravityControllerState
import app.runtime2.ClaudeCodeUiState
import app.runtime2.PermissionMode
import app.runtime2.SystemPrompt
import app.session.ActiveChatSession
import app.session.ProviderLocation
import app.session.SessionStatus
import app.workspace.ConnectionScreenState
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.StateFlow

object ChatScreenHelpers {
    /** The route body's content slot; the layout is drawn by ChatScreenLayout itself. */
    val composableContent: Any? = null

    /** The backend the chat runs on, or null when none is chosen. */
    fun currentSession(state: State<Any?>): ActiveChatSession? = state.value as ActiveChatSession?

    fun chatUiState(state: State<Any?>): ChatUiState = state.value as ChatUiState

    /** The transcript side of the chat (messages, attachments, expanded and pinned rows, tools). */
    fun toolsState(state: State<Any?>): ChatUiState = state.value as ChatUiState

    /** The speech transcript shown under the composer while listening. */
    fun textValue(state: State<Any?>): String? = state.value as String?
}

// The backend, under the call forms the chat route uses.
fun ActiveChatSession.id(): String = id
fun ActiveChatSession.sessionId(): String = id
fun ActiveChatSession.agent(): Agent = agent
fun ActiveChatSession.location(): ProviderLocation = location
fun ActiveChatSession.statusFlow(): StateFlow<SessionStatus>? = connectionState
fun ActiveChatSession.isRunning(): Boolean = connectionState.value == app.backend.AgentConnectionState.Available
fun ActiveChatSession.isArchived(): Boolean = !isEnabled

fun BackendCapabilities.supportsInput(): Boolean = supportsInput
val BackendCapabilities.toolsConfigurable: Boolean get() = toolsEnabled
val BackendCapabilities.supportsAttachments: Boolean get() = supportsInput
val BackendCapabilities.supportsCancel: Boolean get() = supportsAbort

// The chat state, under the names of the route body.
val ChatUiState.modelProviderOverride: String? get() = selectedProviderId
fun ChatUiState.providerId(): String? = selectedProviderId
fun ChatUiState.selectedModelId(): String? = selectedModelId
fun ChatUiState.modelKey(): String? = selectedModelId
val ChatUiState.titleOverride: String? get() = sessionTitle.ifBlank { null }
val ChatUiState.subtitleOverride: String? get() = serverName.ifBlank { null }
val ChatUiState.statusOverride: String? get() = error ?: connectionError
val ChatUiState.systemPrompt: SystemPrompt? get() = pendingSystemPrompt
fun ChatUiState.isBusy(): Boolean = isRunning || awaitingResponse
fun ChatUiState.statusText(): String? = sessionNotice
fun ChatUiState.canSend(): Boolean = !readOnly && (inputText.isNotBlank() || attachments.isNotEmpty())
val ChatUiState.pinnedItems: Set<String> get() = pinnedIds

val ConnectionScreenState.claudeCode: ClaudeCodeUiState get() = claude
val ConnectionScreenState.connections: List<*> get() = profiles

val ClaudeCodeUiState.availableModels: List<String> get() = emptyList()
/** The preset prompt that applies when no explicit system prompt is set. */
fun ClaudeCodeUiState.defaultPromptFor(modelKey: String?): String? =
    systemPromptPresets.firstOrNull { it.id == systemPromptId }?.prompt


val AppSettingsState.showToolOutput: Boolean get() = toolCallDetailLevel != "hidden"
val AppSettingsState.autoScroll: Boolean get() = true
val AppSettingsState.showModelPicker: Boolean get() = true

fun AndCodeApplication.appContainer(): AndCodeApplication = this
