/*
 * Message part that carries reasoning text under its part id.
 */
package app.chat

internal data class Reasoning(
    override val id: String,
    val text: String,
) : MessagePart
