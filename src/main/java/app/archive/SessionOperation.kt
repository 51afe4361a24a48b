/*
 * Defines the two SessionOperation values. Archive returns the repository's result, while delete
 * always reports true after deleting.
 */
package app.archive

internal val ArchiveOperation: SessionOperation =
    { repository, chat -> repository.archiveSession(chat.session.id) }

internal val DeleteOperation: SessionOperation =
    { repository, chat ->
        repository.deleteSession(chat.session.id)
        true
    }
