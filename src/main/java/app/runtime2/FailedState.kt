/*
 * Model-list outcome carrying a failure reason, shown by its custom toString.
 */
package app.runtime2

internal data class FailedState(
    val reason: String,
) : ModelListOutcome {
    override fun toString(): String = "Failed(reason=$reason)"
}
