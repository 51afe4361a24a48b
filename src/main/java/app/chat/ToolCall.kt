/*
 * Message part for one tool call of the agent: its tool, run state and the row texts. A call that
 * runs a subagent carries that run as a SubmitEvent (meta, run); todowrite calls carry todos.
 */
package app.chat

data class ToolCall(
    override val id: String,
    val toolName: String,
    val state: ToolState,
    val title: String = toolName,
    val subtitle: String? = null,
    val meta: Any? = null,
    val todos: List<TodoItem> = emptyList(),
    val ui: Any? = null,
) : MessagePart {
    /** The tool's name, as the subagent card reads it. */
    val name: String get() = toolName

    /** The run state, as the tool row reads it. */
    val status: ToolState get() = state

    /** What the call works on (its description, file or command), as the subagent card's activity line reads it. */
    val detail: String? get() = subtitle

    /** The subagent run this call started, if any. */
    val run: SubmitEvent? get() = meta as? SubmitEvent
}
