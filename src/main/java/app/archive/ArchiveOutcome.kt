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
) {
    /** The counts and the failure under the names the snackbar reads them by. */
    val successCount: Int get() = succeeded
    val failureCount: Int get() = failed
    val failureReason: FailureKind? get() = failure
}
