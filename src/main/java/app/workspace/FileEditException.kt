/*
 * A failed file edit with its reason.
 */
package app.workspace

import java.io.IOException

open class FileEditException(
    val failure: FileEditFailure,
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause)
