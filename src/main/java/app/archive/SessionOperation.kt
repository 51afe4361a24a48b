/*
 * Defines the two SessionOperation values. Archive brings an archived chat back and delete removes
 * it; both report true once the repository call returns.
 */
package app.archive

internal val ArchiveOperation: SessionOperation =
    { repository, chat ->
        repository.unarchiveSession(chat.session.id)
        true
    }

internal val DeleteOperation: SessionOperation =
    { repository, chat ->
        repository.deleteSession(chat.session.id)
        true
    }
