/*
 * The text the file browser shows for a failed listing.
 */
package app.workspace

import app.runtime2.describeError

internal fun Throwable.readableWebError(): String = describeError("OpenCode workspace operation failed", this)
