/*
 * Holds a GitHub item's type, number, title and URL as plain values.
 */
package app.workspace

data class GitHubReference(val type: String, val number: Int, val title: String, val url: String)
