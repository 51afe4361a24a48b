/*
 * A failed workspace file operation with its code.
 */
package app.project

import java.io.IOException

class WorkspaceException(
    val code: ErrorCode,
    message: String,
    cause: Throwable?,
) : IOException(message, cause)
