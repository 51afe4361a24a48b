/*
 * Titled prompt, the basic unit listed inside a group.
 */
package app.actions

data class Idea(
    val title: String,
    val prompt: String
)
