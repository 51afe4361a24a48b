/*
 * A preview target under the name the chat's URL callbacks use (ToolLambda kinds 27-28 wrap a URL
 * found in a message and read it back), and the pattern that finds http(s) URLs in message text.
 */
package app.preview

typealias PreviewTarget = UrlTarget

/** An http(s) URL up to whitespace, quotes or brackets; a trailing period, comma, colon or mark stays outside. */
val previewUrlRegex = Regex("""https?://[^\s<>()\[\]{}"'`]*[^\s<>()\[\]{}"'`.,;:!?]""")
