/*
 * Holds session ids grouped by activity state, permission and log strings, and an optional stream
 * error.
 */
package app.session

data class RuntimeActivityState(
    val activeSessionIds: Set<String>,
    val completedSessionIds: Set<String>,
    val settledSessionIds: Set<String>,
    val mutedSessionIds: Set<String>,
    val permissions: List<String>,
    val logs: List<String>,
    val streamError: String?,
)
