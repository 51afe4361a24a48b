package app.acp

/** One message read from the agent: a [Response], a [Notification] or a [ServerRequest]. */
sealed interface ServerMessage

/** A notification from the agent (a method without an id). */
typealias Notification = Notification2
