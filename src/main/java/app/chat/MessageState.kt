/*
 * Message part for a file edit (patch) made during the turn; it always counts as an edit.
 */
package app.chat

data class MessageState(
    override val id: String,
) : MessagePart
