/*
 * One chat's archive result; a null failure means the operation succeeded.
 */
package app.archive

data class ArchiveResult(
    val chat: ArchivedChat,
    val failure: FailureKind? = null,
    val errorMessage: String? = null,
)
