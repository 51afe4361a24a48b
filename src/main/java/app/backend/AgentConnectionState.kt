package app.backend

/** A backend's connection state as the runtime list shows it. */
sealed interface AgentConnectionState {
    /** The backend answers calls. */
    data object Available : AgentConnectionState

    /** The backend's runtime is being started (SessionAvailabilityCheck). */
    data object Starting : AgentConnectionState

    /** The backend is busy with a long job; an availability check leaves this state as it is. */
    data object Busy : AgentConnectionState

    /** The backend's runtime is stopped or failed; [message] tells why, when known. */
    data class Unavailable(val message: String?) : AgentConnectionState
}
