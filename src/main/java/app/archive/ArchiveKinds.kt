package app.archive

import app.session.ActiveChatSession

/** What the archive screen does to the chosen chats: bring them back (Archive) or delete them. */
enum class HistoryAction { Archive, Delete }

/** Why one chat's operation failed. */
enum class FailureKind { ERROR, UNSUPPORTED }

/** The operation run on one chat through the session of its runtime; true when it succeeded. */
typealias SessionOperation = suspend (ActiveChatSession, ArchivedChat) -> Boolean
