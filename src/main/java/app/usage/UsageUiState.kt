/*
 * The selected time range, an optional report, and read and total counts for the usage screen.
 */
package app.usage

data class UsageUiState(
    val range: TimeRange,
    val report: UsageReport?,
    val read: Int,
    val total: Int,
) {
    /** The usage card reads the count of sessions read so far under this name. */
    val processed: Int get() = read
}

/** The usage screen state under the name the workspace route and the usage section read it by. */
typealias UsageState = UsageUiState
