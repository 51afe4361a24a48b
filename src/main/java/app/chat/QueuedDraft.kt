package app.chat

import android.graphics.Bitmap
import com.dalvaro.andcode.core.api.PromptAttachment
import java.util.UUID

/** A prompt held before dispatch: before its session loaded, or while a run is active. */
data class QueuedDraft(
    val id: String = UUID.randomUUID().toString(),
    val messageId: String?,
    val text: String,
    val displayText: String,
    val attachments: List<PromptAttachment>,
    val previews: List<Bitmap>,
    val sessionId: String?,
    val showInChat: Boolean = true
)

/** The same draft, under the name the offline queue uses. */
typealias ChatQueuedMessage = QueuedDraft

/** A queued draft as the queue strip shows it, under the names the view model and state use. */
typealias QueuedMessagePreview = QueuedMessageUi
typealias QueuedMessageEntry = QueuedMessageUi
