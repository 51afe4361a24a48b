/*
 * An untracked Claude transcript found on disk: the session id read inside it, the entrypoint that
 * wrote it and when it was last updated.
 */
package app.runtime2

data class DiscoveredClaudeSession(
    val sessionId: String,
    val entrypoint: String?,
    val updatedMillis: Long,
)
