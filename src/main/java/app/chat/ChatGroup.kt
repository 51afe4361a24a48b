/*
 * Rows of the transcript as groupMessages builds them from the messages: user messages, text
 * bodies, images, errors, runs of activity parts, subagent runs, todo lists and turn footers.
 * Every row has a key that is unique in the list.
 */
package app.chat

sealed class ChatGroup : ChatListItem {
    abstract override val id: String

    data class UserMessage(override val id: String, val message: ChatMessage) : ChatGroup()

    data class Body(override val id: String, val messageId: String, val part: TextPart) : ChatGroup()

    data class Image(override val id: String, val messageId: String, val part: ImagePart) : ChatGroup()

    data class ErrorItem(override val id: String, val part: ErrorPart) : ChatGroup()

    data class ActivityGroup(override val id: String, val parts: List<MessagePart>) : ChatGroup()

    data class Subagent(override val id: String, val part: ToolCall, val meta: SubmitEvent) : ChatGroup()

    data class Todo(override val id: String, val todos: List<TodoItem>) : ChatGroup()

    data class Footer(override val id: String, val completedAt: Long, val durationMs: Long) : ChatGroup()
}
