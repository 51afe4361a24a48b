/*
 * Named, optionally annotated collection of ideas.
 */
package app.actions

data class Group(
    val name: String,
    val note: String?,
    val ideas: List<Idea>
)
