/*
 * Carries the name of a failed operation and its message as one UpdateState value.
 */
package app.runtime2

internal data class OperationFailed(
    val operation: String,
    val error: String,
) : UpdateState
