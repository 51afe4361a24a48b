/*
 * Inline bold node whose plain text is its children's text, concatenated without separators.
 */
package app.chat

internal data class BoldSpan(val inlines: List<InlineNode>) : InlineNode {
    override fun toPlainText(): String = inlines.joinToString("") { it.toPlainText() }

    override fun toString(): String = "Bold(inlines=$inlines)"
}
