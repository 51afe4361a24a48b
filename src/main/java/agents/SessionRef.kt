package agents

import app.agent.Agent

/** A session of the app's chats list, by backend, agent and session id (ItemListLoader's rows). */
data class SessionRef(val runtimeId: String, val agent: Agent, val sessionId: String)
