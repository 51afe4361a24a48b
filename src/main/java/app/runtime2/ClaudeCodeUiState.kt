/*
 * Holds all state for the Claude Code screen, with defaults for an agent that is not installed and
 * disconnected. It also resolves which system prompt preset applies to a given session.
 */
package app.runtime2

/** Everything the Claude Code screen renders, as one immutable value. */
data class ClaudeCodeUiState(
    val installed: Boolean = false,
    val version: String? = null,
    val install: QuestionItem = QuestionItem.Idle,
    val lastUpdate: VersionStatus? = null,
    val removal: AgentRemoval = AgentRemoval(),
    val auth: ChatState = ChatState.Disconnected,
    val signedInAccount: String? = null,
    val permissionMode: PermissionMode = PermissionMode.DEFAULT,
    val systemPromptPresets: List<SystemPromptPreset> = SYSTEM_PROMPT_PRESETS,
    val systemPromptId: String? = null,
    /** Per-session choices that take precedence over [systemPromptId]. */
    val sessionSystemPromptIds: Map<String, String?> = emptyMap(),
) {
    /** The system prompt for [sessionId]: its own stored choice (even null) if present,
     *  else the global [systemPromptId]. */
    fun promptIdFor(sessionId: String?): String? =
        if (sessionId != null && sessionSystemPromptIds.containsKey(sessionId)) {
            // containsKey lets a stored null override the global choice; e.g. with {"s1": null}
            // and systemPromptId "x", s1 gets null while any other session gets "x".
            sessionSystemPromptIds[sessionId]
        } else {
            systemPromptId
        }
}
