/*
 * Inline text leaf that holds its text unchanged and has no nested inlines.
 */
package app.chat

data class Plain(override val text: String) : InlineText
