/*
 * A command or skill the backend offers, which a leading "/name" in the composer runs.
 */
package app.chat

data class SlashCommandInfo(
    val name: String,
    val description: String? = null,
)
