package app.chat

import android.graphics.Bitmap
import java.util.UUID

/** A prompt held before dispatch. */
data class QueuedPrompt(
    val id: String = UUID.randomUUID().toString(),
    val messageId: String?,
    val text: String,
    val previewText: String,
    val attachments: List<PromptAttachment>,
    val imagePreviews: List<Bitmap>,
    val sessionId: String?,
    val drawn: Boolean = true
)
