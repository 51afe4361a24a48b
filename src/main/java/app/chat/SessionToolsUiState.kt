package app.chat

import app.chat.SessionUsage

/** セッションツールの UI 状態。 */
data class SessionToolsUiState(
    val runningPreviewTargets: List<String> = emptyList(),
    val workspaceLabel: String? = null,
    val isLocalRuntime: Boolean = true,
    val usage: SessionUsage? = null,
    val projectActions: List<String> = emptyList(),
    val projectActionsMalformed: Boolean = false,
)
