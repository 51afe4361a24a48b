/*
 * A user message sent while a run was still going (steered), with how many user messages had been
 * sent before it and how many of its session's steered prompts were still shown, so the view model
 * can tell when the server has answered it.
 */
package app.chat

data class QueuedPrompt(
    val sessionId: String,
    val message: MessageItem,
    val userMessageCount: Int,
    val precedingCount: Int,
)
