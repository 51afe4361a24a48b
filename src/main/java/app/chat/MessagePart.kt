/*
 * One part of a chat message as the transcript shows it: text, reasoning, a tool call, an edit,
 * an image or an error. toMessagePart builds them from the server's parts.
 */
package app.chat

sealed interface MessagePart {
    val id: String

    /** Key of the part in lazy lists. */
    fun key(): String = id

    /** The part's id, in the call form the event handler uses. */
    fun id(): String = id
}

typealias Part = MessagePart

/** The same part, under the name the activity rows use. */
typealias ChatPart = MessagePart

/** The parts that carry content of their own rather than the agent's work: an image, an error. */
sealed interface PartContent : MessagePart

/**
 * A todo list part. The backends' todo lists arrive as todowrite tool calls (ToolCall.todos), so no
 * part of this kind is built; the renderers skip it.
 */
sealed interface TodoPart : MessagePart
