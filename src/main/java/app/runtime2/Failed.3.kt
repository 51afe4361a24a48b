/*
 * Carries the name of a failed operation and its message as one UpdateState value.
 */
package app.runtime2

internal data class Failed(
    val operation: String,
    val message: String,
) : UpdateState
