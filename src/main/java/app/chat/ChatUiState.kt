package app.chat

import android.graphics.Bitmap
import app.chat.diagnostics.StallDiagnosis
import app.runtime2.SystemPrompt
import com.dalvaro.andcode.core.api.ConnectionQuality
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.core.api.QuestionRequest
import com.dalvaro.andcode.core.api.RunRetry

/**
 * Render-time state for a chat session.
 */
data class ChatUiState(
  val serverName: String = "",
  val sessionId: String? = null,
  val generation: Long = 0L,
  val pendingSystemPrompt: SystemPrompt? = null,
  val sessionTitle: String = "",
  val parentSession: ParentSessionRef? = null,
  val readOnly: Boolean = false,
  val sessionLabel: String? = null,
  // Conversation content
  val messages: List<MessageItem> = emptyList(),
  val permissions: List<PermissionRequest> = emptyList(),
  val pendingQuestions: List<PendingQuestionUi> = emptyList(),
  val isLoaded: Boolean = false,
  val isLoading: Boolean = false,
  // Connection, run and speech state
  val isConnected: Boolean = false,
  val connectionError: String? = null,
  val isRunning: Boolean = false,
  val awaitingResponse: Boolean = false,
  val streamInterrupted: Boolean = false,
  val isListening: Boolean = false,
  val isSpeechProcessing: Boolean = false,
  val isThinking: Boolean = false,
  val isSpeaking: Boolean = false,
  val partialText: String = "",
  val autoAcceptPermissions: Boolean = false,
  // Composer
  val inputText: String = "",
  val inputUpdatePending: Boolean = false,
  val inputSelectionPending: Boolean = false,
  // Token usage
  val contextTokensUsed: Long = 0L,
  val sessionUsage: SessionAccountedUsage? = null,
  // Model variant / fast mode
  val selectedVariant: String? = null,
  val fastModeAvailable: Boolean = false,
  val fastModeEnabled: Boolean = false,
  val fastModeDescription: String? = null,
  // Image attachments
  val attachments: List<PromptAttachment> = emptyList(),
  val imagePreviews: List<Bitmap> = emptyList(),
  // Provider / Model / Agent selection
  val selectedProviderId: String? = null,
  val selectedModelId: String? = null,
  val selectedAgent: String? = null,
  // Workspace selection
  val selectedWorkspacePath: String? = null,
  val sessionDirectory: String? = null,
  // The directory the session itself reports, as QuestionPoller records it.
  val replyDirectory: String? = null,
  // Slash commands and skills
  val commands: List<SlashCommandInfo> = emptyList(),
  val skills: List<SlashCommandInfo> = emptyList(),
  // Offline queue
  val offlineQueue: List<ChatQueuedMessage> = emptyList(),
  val isOfflineQueued: Boolean = false,
  val queuedMessages: List<QueuedMessageEntry> = emptyList(),
  val pendingTexts: List<String> = emptyList(),
  val hasPendingDrafts: Boolean = false,
  // Connection quality
  val connectionQuality: ConnectionQuality? = null,
  val pullRequests: List<Any> = emptyList(),
  val dismissedTodoBarId: String? = null,
  val stallDiagnosis: StallDiagnosis? = null,
  val runRetry: RunRetry? = null,
  // Error
  val error: String? = null,
  val sessionNotice: String? = null,
  val reconnectStalled: Boolean = false,
  val editDraft: String? = null,
  val patchDiff: PatchDiff? = null,
  // Transcript rows the user expanded or pinned, and the tools switched on (null: the backend's own set)
  val expandedIds: Set<String> = emptySet(),
  val pinnedIds: Set<String> = emptySet(),
  val enabledTools: Set<String>? = null,
) {
  /** The stall and the retry, under the names the transcript reads. */
  val stall: StallDiagnosis? get() = stallDiagnosis
  val retry: RunRetry? get() = runRetry

  /** The open questions, as the transcript's question cards list them. */
  val questions: List<PendingQuestionUi> get() = pendingQuestions

  /** A run is going on: the transcript shows the stall or retry notice or the working indicator. */
  val isProcessing: Boolean get() = isRunning || awaitingResponse

  /** The last reply has finished: the transcript ends with its footer. */
  val showFooter: Boolean get() = messages.lastOrNull()?.let { !it.isUser && !it.isStreaming && it.completedAt != null } == true

  /** The error the transcript's banner shows. */
  val errorMessage: String? get() = error
}
