/*
 * Holds a parsed markdown table as header cells and rows of cell strings.
 */
package app.chat

data class Table(val headers: List<String>, val rows: List<List<String>>) : MarkdownBlock
