/*
 * Names the chat view model uses for a runtime's session backend and its kind.
 */
package app.session

import app.agent.Agent

/** A runtime's session backend: [ActiveChatSession] with its id, kind and capabilities. */
typealias RuntimeSessionRepository = ActiveChatSession

/** A backend's kind is the agent behind it (OpenCode, Codex, Claude Code, Antigravity). */
typealias BackendType = Agent
