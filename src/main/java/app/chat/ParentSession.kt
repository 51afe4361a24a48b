/*
 * The session a child session was opened from, so the chat can lead back to it.
 */
package app.chat

data class ParentSession(
    val id: String,
    val title: String,
    val directory: String?,
)

/** The same reference, under the name the chat state uses. */
typealias ParentSessionRef = ParentSession
