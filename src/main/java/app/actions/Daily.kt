/*
 * Single dated entry with an id, title, optional trend, summary and prompt.
 */
package app.actions

data class Daily(
    val id: String,
    val date: String,
    val title: String,
    val trend: String?,
    val summary: String,
    val prompt: String
)
