/*
 * Identifies a message picked for an action, with its text and edit flag.
 */
package app.chat

internal data class MessageActionTarget(
    val id: String,
    val text: String,
    val canEdit: Boolean,
)
