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
