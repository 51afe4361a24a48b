/*
 * One message of the transcript as the chat shows it: who sent it, its parts, attachments and
 * image previews, and its times. Local bubbles get a random id until the server's id replaces it.
 */
package app.chat

import android.graphics.Bitmap
import com.dalvaro.andcode.core.api.PromptAttachment
import java.util.UUID

data class MessageItem(
    val id: String = UUID.randomUUID().toString(),
    val isUser: Boolean,
    val parts: List<MessagePart>,
    val attachments: List<PromptAttachment> = emptyList(),
    val imagePreviews: List<Bitmap> = emptyList(),
    val createdAt: Long? = null,
    val completedAt: Long? = null,
    val isStreaming: Boolean = false,
) {
    /** The message's text parts, joined. */
    val text: String get() = parts.filterIsInstance<TextPart>().joinToString("") { it.text }

    val fromUser: Boolean get() = isUser

    /** An empty bubble shown while the reply has not started. */
    val isPlaceholder: Boolean get() = parts.isEmpty() && attachments.isEmpty()
}

/** The same message, under the names the renderers use. */
typealias ChatMessage = MessageItem
typealias ChatMessageUi = MessageItem
