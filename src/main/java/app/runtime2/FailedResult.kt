/*
 * A failed OperationState whose toString prints as "Failed(reason=...)" rather than the data class
 * default.
 */
package app.runtime2

data class FailedResult(val reason: String) : OperationState {
    override fun toString(): String = "Failed(reason=$reason)"
}
