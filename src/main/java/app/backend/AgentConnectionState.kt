package app.backend

/** A backend's connection state as the runtime list shows it. */
sealed interface AgentConnectionState {
    /** The backend answers calls. */
    data object Available : AgentConnectionState
}
