/*
 * Why a workspace file operation was refused or failed, with the reason the editor shows for it.
 */
package app.project

import app.workspace.FileEditFailure

enum class ErrorCode(val failure: FileEditFailure) {
    NOT_FOUND(FileEditFailure.PathInvalid),
    OUTSIDE_WORKSPACE(FileEditFailure.PathInvalid),
    CHANGED_ON_DISK(FileEditFailure.Conflict),
    WRITE_FAILED(FileEditFailure.TryAgain),
    TOO_LARGE(FileEditFailure.TooLarge),
    READ_ONLY(FileEditFailure.PermissionDenied),
    BINARY(FileEditFailure.Binary),
}
