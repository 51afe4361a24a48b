/*
 * Message part that carries reasoning text under its part id.
 */
package app.chat

data class Reasoning(
    override val id: String,
    val text: String,
) : MessagePart {
    fun withText(text: String): Reasoning = copy(text = text)
}
