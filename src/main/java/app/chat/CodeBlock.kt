/*
 * Markdown block holding code text with an optional language tag.
 */
package app.chat

internal data class CodeBlock(
    val code: String,
    val language: String?,
) : MarkdownBlock
