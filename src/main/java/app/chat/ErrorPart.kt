/*
 * Message part carrying an error text, shown as an error row that ends the assistant turn.
 */
package app.chat

data class ErrorPart(
    override val id: String,
    val text: String,
) : PartContent

/** The same part, under the name the subagent transcript uses. */
typealias ActivityStatePart = ErrorPart
