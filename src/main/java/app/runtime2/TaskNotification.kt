/*
 * Task status notification; ids may be null, while status, summary and result are required.
 */
package app.runtime2

data class TaskNotification(
    val toolUseId: String?,
    val taskId: String?,
    val status: String,
    val summary: String,
    val result: String,
)
