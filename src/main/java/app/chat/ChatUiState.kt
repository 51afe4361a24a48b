package app.chat

import app.runstate.RunStatusInfo
import app.runtime2.SystemPrompt
import com.dalvaro.andcode.core.api.ConnectionQuality
import com.dalvaro.andcode.core.api.RunRetry

/**
 * Render-time state for a chat session.
 */
internal data class ChatUiState(
  val backendName: String,
  val sessionId: String?,
  val chatGeneration: Long,
  val draftSystemPrompt: SystemPrompt?,
  val sessionTitle: String,
  val parentSession: ParentSessionRef?,
  val isReadOnly: Boolean,
  // Conversation content
  val messages: List<Any>,
  val permissions: List<Any>,
  val pendingQuestions: List<Any>,
  // Connection, run and speech state
  val isConnected: Boolean,
  val isRunning: Boolean,
  val isLoadingHistory: Boolean,
  val isListening: Boolean,
  val isSpeechProcessing: Boolean,
  val isThinking: Boolean,
  val isSpeaking: Boolean,
  val partialText: String,
  val autoAcceptPermissions: Boolean,
  // Token usage
  val contextTokensUsed: Long,
  val sessionUsage: SessionAccountedUsage?,
  // Model variant / fast mode
  val selectedVariant: String?,
  val fastModeAvailable: Boolean,
  val fastModeEnabled: Boolean,
  val fastModeDescription: String?,
  // Image attachments
  val attachments: List<String>,
  val imagePreviews: List<ByteArray>,
  // Provider / Model / Agent selection
  val selectedProviderId: String?,
  val selectedModelId: String?,
  val selectedAgentId: String?,
  // Workspace selection
  val selectedWorkspacePath: String?,
  val sessionDirectory: String?,
  // Slash commands and skills
  val slashCommands: List<SlashCommandInfo>,
  val slashSkills: List<SlashCommandInfo>,
  // Offline queue
  val offlineQueue: List<ChatQueuedMessage>,
  val isOfflineQueued: Boolean,
  val queuedMessages: List<QueuedMessageEntry>,
  // Connection quality
  val connectionQuality: ConnectionQuality?,
  val pullRequests: List<Any>,
  val dismissedTodoBarId: String?,
  val stall: RunStatusInfo?,
  val retry: RunRetry?,
  // Error
  val error: String?,
  val reconnectStalled: Boolean,
  val editDraft: String?,
  val patchDiff: PatchDiff?,
)
