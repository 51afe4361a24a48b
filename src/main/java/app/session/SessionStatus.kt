package app.session

/** A backend's run state as the chat header reads it off statusFlow(). */
typealias SessionStatus = app.backend.AgentConnectionState
