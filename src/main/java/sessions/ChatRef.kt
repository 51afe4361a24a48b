package sessions

import app.agent.Agent

/** A chat a registered backend holds: the backend's id, its agent and the chat's session id. */
data class ChatRef(val runtimeId: String, val agent: Agent, val sessionId: String)
