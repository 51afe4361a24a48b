/*
 * Immutable archive screen state, replaced through copy by ChatListRefresher and ArchiveSyncer.
 */
package app.archive

data class ArchiveUiState(
    val chats: List<ArchivedChat>,
    val loading: Boolean,
    val busy: Boolean,
    val outcome: ArchiveOutcome?,
)
