/*
 * Immutable snapshot of one running process and its resource use.
 */
package app.actions

data class RunningProcess(
    val pid: Int,
    val name: String,
    val command: String,
    val project: String?,
    val memoryMb: Int,
    val uptimeSeconds: Long
)
