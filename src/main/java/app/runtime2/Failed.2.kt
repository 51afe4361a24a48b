/*
 * Failed action result with an optional message.
 */
package app.runtime2

internal data class Failed(
    val message: String?,
) : ActionResult
