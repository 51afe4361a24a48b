/*
 * A start outcome carrying a failure description that may be null.
 */
package app.runtime2

data class StartFailed(
    val detail: String?
) : StartOutcome
