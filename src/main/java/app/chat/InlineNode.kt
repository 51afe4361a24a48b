/*
 * Inline content of a markdown line (plain text, bold, code, strikethrough) and its plain text.
 */
package app.chat

interface InlineNode {
    fun toPlainText(): String
}

/** An inline that carries its plain text as [text]. */
interface InlineText : InlineNode {
    val text: String

    override fun toPlainText(): String = text
}
