/*
 * A failed workspace file operation with its code; the editor sees it as a FileEditException.
 */
package app.project

import app.workspace.FileEditException

class WorkspaceException(
    val code: ErrorCode,
    message: String,
    cause: Throwable?,
) : FileEditException(code.failure, message, cause)
