/*
 * Message part holding plain (possibly still streaming) text under its part id.
 */
package app.chat

data class TextPart(
    override val id: String,
    val text: String,
) : MessagePart {
    fun withText(text: String): TextPart = copy(text = text)
}

/** The same part, under the name the streaming code uses. */
typealias StreamingTextPart = TextPart
