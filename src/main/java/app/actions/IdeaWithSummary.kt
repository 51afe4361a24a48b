/*
 * Idea variant with an optional summary; toString still labels it as Idea.
 */
package app.actions

data class IdeaWithSummary(
    val title: String,
    val prompt: String,
    val summary: String? = null
) {
    override fun toString(): String = "Idea(title=$title, prompt=$prompt, summary=$summary)"
}
