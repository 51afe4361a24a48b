/*
 * One block of a parsed markdown message: a heading, a code block or a table.
 */
package app.chat

interface MarkdownBlock
