/*
 * List item for an image part that belongs to a message.
 */
package app.chat

internal data class Image(
  override val id: String,
  val messageId: String,
  val part: MessagePart,
) : ChatListItem
