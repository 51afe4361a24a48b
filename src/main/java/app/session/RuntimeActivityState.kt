/*
 * Holds session ids grouped by activity state, permission and log strings, and an optional stream
 * error.
 */
package app.session

import com.dalvaro.andcode.core.api.PermissionRequest

data class RuntimeActivityState(
    val activeSessionIds: Set<String>,
    val completedSessionIds: Set<String>,
    val settledSessionIds: Set<String>,
    val unreadSessionIds: Set<String>,
    val permissions: List<PermissionRequest>,
    val logs: List<RuntimeEventLog>,
    val streamError: String?,
) {
    /** The running sessions, under the name the inbox's Running section reads them by. */
    val attentionSessionIds: Set<String> get() = activeSessionIds
}
