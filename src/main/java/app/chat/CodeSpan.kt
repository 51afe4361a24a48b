/*
 * Inline code node whose plain text is its raw text, unchanged.
 */
package app.chat

internal data class CodeSpan(val text: String) : InlineNode {
    override fun toPlainText(): String = text

    override fun toString(): String = "Code(text=$text)"
}
