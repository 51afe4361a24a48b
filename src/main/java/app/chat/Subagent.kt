/*
 * List item pairing a tool call with its submit-event metadata.
 */
package app.chat

internal data class Subagent(
  override val id: String,
  val part: ToolCall,
  val meta: SubmitEvent,
) : ChatListItem
