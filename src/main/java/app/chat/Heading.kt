/*
 * Markdown heading with its level and its list of inline items.
 */
package app.chat

internal data class Heading(
    val level: Int,
    val inlines: List<Any>,
) : MarkdownBlock
