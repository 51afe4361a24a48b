package app.runtime2

/**
 * The diagnostics collector as DispatchingAction's log-tail branch (kind 28) reads it: each log
 * file contributes at most its last [maxChars] characters, the collector's recent-log limit.
 */
interface LogTailReader {
    val maxChars: Int
}
