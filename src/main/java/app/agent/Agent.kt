package app.agent

/**
 * The coding agents the app runs locally or reaches on a server. [id] is the stable key stored in
 * settings, saved state and service intents.
 */
enum class Agent(val id: String) {
    OPEN_CODE("opencode"),
    CLAUDE_CODE("claude"),
    ANTIGRAVITY("antigravity"),
    CODEX("codex");

    companion object {
        /** The agent stored under [id], or null for an unknown id. */
        fun fromId(id: String): Agent? = entries.firstOrNull { it.id == id }
    }
}

/** The same agent enum, under the name the backends use for their kind. */
typealias AgentKind = Agent
