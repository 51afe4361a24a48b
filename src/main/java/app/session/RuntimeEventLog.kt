/*
 * Records a titled event, optionally tied to a session, timestamped at construction.
 */
package app.session

data class RuntimeEventLog(
    val timestamp: Long = System.currentTimeMillis(),
    val title: String,
    val detail: String?,
    val sessionId: String?,
)
