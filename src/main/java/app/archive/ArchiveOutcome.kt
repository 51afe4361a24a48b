/*
 * Counts succeeded and failed chats for one HistoryAction, with optional failure details.
 */
package app.archive

data class ArchiveOutcome(
    val action: HistoryAction,
    val succeeded: Int,
    val failed: Int,
    val failure: FailureKind?,
    val errorMessage: String?,
)
