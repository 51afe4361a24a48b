/*
 * An untracked Claude transcript found on disk: the session id read inside it, the entrypoint that
 * wrote it, the working directory and title it records, and when it was created and last updated.
 */
package app.runtime2

data class DiscoveredClaudeSession(
    val sessionId: String,
    val entrypoint: String?,
    val updatedMillis: Long,
    val directory: String = "/workspace",
    val title: String = "Claude Code",
    val created: Long = updatedMillis,
) {
    val id: String get() = sessionId
    val updated: Long get() = updatedMillis
}
