/*
 * The transcript of one subagent run: its prompt as a user message and its streamed parts, result
 * and error as one assistant message.
 */
package app.chat

/** The transcript builder under the name the event handlers call it by. */
object ChatMessageRenderer {
    fun buildChatItems(event: SubmitEvent): List<ChatMessage> = event.buildChatItems()
}

fun SubmitEvent.buildChatItems(): List<ChatMessage> = buildList {
    // The preference order is the reverse of RenderMessageContent: the prompt wins here, with the
    // description as the fallback.
    val requestActor = prompt?.takeIf { !it.isBlank() }
        ?: description?.takeIf { !it.isBlank() }
    val transcriptPrefix = id
    if (requestActor != null) {
        // Ids are built from the event id plus fixed suffixes, so they stay stable across
        // rebuilds. For example, id "e1" gives "e1-prompt" and "e1-prompt-text".
        add(ChatMessage("$transcriptPrefix-prompt", true, listOf(StreamingTextPart("$transcriptPrefix-prompt-text", requestActor))))
    }
    val streamingParts = parts
    val errorText = error
    val activityMessage = result
    val resolvedAssistantParts = buildList<MessagePart> {
        addAll(streamingParts)
        // Skip the result when a streamed text part already shows the same text.
        val streamHasText = activityMessage != null && streamingParts.any { part ->
            part is StreamingTextPart && part.text.trim() == activityMessage.trim()
        }
        when {
            activityMessage == null || activityMessage.isBlank() -> Unit
            streamHasText -> Unit
            // A failed event that has a result but no error shows the result as an
            // ActivityStatePart. Otherwise a non-blank result is appended as plain text.
            status == StreamState.FAILED && errorText == null -> add(ActivityStatePart("$transcriptPrefix-result-error", activityMessage))
            else -> add(StreamingTextPart("$transcriptPrefix-result-text", activityMessage))
        }
        if (errorText != null && !errorText.isBlank()) {
            add(ActivityStatePart("$transcriptPrefix-error", errorText))
        }
    }
    // The assistant message is left out when it would be empty. An event with only a prompt yields
    // one message, and an event with no prompt, description, parts, result or error yields an
    // empty list.
    if (resolvedAssistantParts.isNotEmpty()) {
        add(ChatMessage("$transcriptPrefix-assistant", false, resolvedAssistantParts))
    }
}
