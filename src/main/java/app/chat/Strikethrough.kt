/*
 * Strikethrough span whose plain text joins its children's text with no separator.
 */
package app.chat

data class Strikethrough(val inlines: List<InlineText>) : InlineText {
    override val text: String
        get() = inlines.joinToString("") { it.text }
}
