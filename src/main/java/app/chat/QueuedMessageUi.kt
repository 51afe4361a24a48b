/*
 * Immutable pair of an id and text for a queued message.
 */
package app.chat

data class QueuedMessageUi(
    val id: String,
    val text: String
)
