/*
 * Holds one collection of local runtime health data: run status, disk usage, tools, recent log
 * text and restart and exit history.
 */
package app.runtime2

import app.runtime.RuntimeStatus
data class LocalRuntimeDiagnostics(
    val status: RuntimeStatus,
    val version: String?,
    val abi: String,
    val port: Int?,
    val runtimeBytes: Long,
    val freeBytes: Long,
    val process: LogSummary?,
    val tools: List<RuntimeToolCheck>,
    val logTail: String,
    val collectedAtMillis: Long,
    val restartCount: Int,
    val lastExitCode: Int?,
    val lastExitAtMillis: Long?,
)
