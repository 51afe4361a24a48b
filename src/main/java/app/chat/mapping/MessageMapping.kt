/*
 * Turns the server's message parts into the transcript's parts, and merges a fetched transcript
 * with the messages shown so far.
 */
package app.chat.mapping

import app.chat.ImagePart
import app.chat.MessageItem
import app.chat.MessagePart
import app.chat.Reasoning
import app.chat.TextPart
import app.chat.ToolCall
import app.chat.ToolState
import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The transcript part for a server part of message [messageId]: text, reasoning, a tool call or an
 * image; null for parts the transcript does not show (step marks, snapshots, other files).
 */
fun toMessagePart(part: OpenCodePart, messageId: String): MessagePart? {
    val id = part.id.ifBlank { "$messageId-${part.type}" }
    return when (part.type) {
        "text" -> TextPart(id, part.text.orEmpty())
        "reasoning" -> Reasoning(id, part.text.orEmpty())
        "tool" -> {
            val state = part.state.orEmpty()
            val status = (state["status"] as? JsonPrimitive)?.content
            val toolState = when (status) {
                "running" -> ToolState.RUNNING
                "completed" -> ToolState.COMPLETED
                "error" -> ToolState.ERROR
                else -> ToolState.PENDING
            }
            val name = part.tool.orEmpty()
            val title = (state["title"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() } ?: name
            val input = state["input"] as? JsonObject
            val subtitle = (input?.get("description") ?: input?.get("filePath") ?: input?.get("command"))
                ?.let { (it as? JsonPrimitive)?.content }
            // The tool's output is its own view: its card in the transcript shows and opens it.
            val output = (state["output"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
            ToolCall(id, name, toolState, title = title, subtitle = subtitle, meta = state["metadata"], ui = output)
        }
        "file" -> {
            val mime = part.mime.orEmpty()
            if (mime.startsWith("image/") && !part.url.isNullOrBlank()) ImagePart(id, part.url, mime, part.filename) else null
        }
        else -> null
    }
}

/**
 * The transcript after a fetch: the server's messages in its order, then the shown messages it
 * does not hold yet: steered prompts ([steeredIds]), queued drafts ([queuedTexts]), messages still
 * streaming or built from parts buffered before the fetch ([previousPartIds]), and sent user
 * messages the server has not echoed. A fetched user message keeps the image previews of the shown
 * one with its id or text.
 */
fun mergeMessages(
    fetched: List<MessageItem>,
    current: List<MessageItem>,
    previousPartIds: Set<String> = emptySet(),
    queuedTexts: Set<String> = emptySet(),
    steeredIds: Set<String> = emptySet(),
): List<MessageItem> {
    val fetchedIds = fetched.mapTo(HashSet()) { it.id }
    val fetchedUserTexts = fetched.filter { it.isUser }.mapTo(HashSet()) { it.text }
    val merged = fetched.map { message ->
        if (!message.isUser || message.imagePreviews.isNotEmpty()) return@map message
        val shown = current.firstOrNull { it.id == message.id }
            ?: current.firstOrNull { it.isUser && it.text == message.text && it.imagePreviews.isNotEmpty() }
        if (shown != null && shown.imagePreviews.isNotEmpty()) message.copy(imagePreviews = shown.imagePreviews) else message
    }
    val kept = current.filter { message ->
        if (message.id in fetchedIds) return@filter false
        when {
            message.id in steeredIds -> true
            message.isUser && message.text in queuedTexts -> true
            !message.isUser -> message.isStreaming || message.parts.any { it.id in previousPartIds }
            else -> message.text !in fetchedUserTexts && (message.text.isNotBlank() || message.attachments.isNotEmpty())
        }
    }
    return merged + kept
}
