package app.archive

import app.session.ActiveChatSession

/** What the archive screen does to the chosen chats: bring them back (Archive) or delete them. */
enum class HistoryAction { Archive, Delete }

/** Why one chat's operation failed (ActionMapping switches over it by ordinal). */
enum class SupportState { ERROR, UNSUPPORTED }

typealias FailureKind = SupportState

/** The operation run on one chat through the session of its runtime; true when it succeeded. */
typealias SessionOperation = suspend (ActiveChatSession, ArchivedChat) -> Boolean
