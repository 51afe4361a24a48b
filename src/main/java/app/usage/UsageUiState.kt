/*
 * The selected time range, an optional report, and read and total counts for the usage screen.
 */
package app.usage

data class UsageUiState(
    val range: TimeRange,
    val report: UsageReport?,
    val read: Int,
    val total: Int,
)

/** The usage screen state under the name the workspace route and the usage section read it by. */
typealias UsageState = UsageUiState
