/*
 * Holds one pending tool prompt: its ids, kind, tool name, input JSON and label.
 */
package app.runtime2

data class StoredRequest(
    val requestId: String,
    val androidSessionId: String,
    val kind: PromptKind,
    val toolName: String,
    val toolInputJson: String,
    val permissionLabel: String,
    val claudeSessionId: String?,
)
