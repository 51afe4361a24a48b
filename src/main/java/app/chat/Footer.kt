/*
 * List item for a completed entry, holding its finish time and duration.
 */
package app.chat

internal data class Footer(
  override val id: String,
  val completedAt: Long,
  val durationMs: Long,
) : ChatListItem
