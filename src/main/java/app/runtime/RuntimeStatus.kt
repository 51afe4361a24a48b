package app.runtime

/**
 * The state of the local runtime as its service publishes it: starting, ready to serve on a port,
 * stopping, stopped, or failed. Ready, starting and error states carry the runtime's version and
 * port; a stopping state carries the version only.
 */
sealed interface RuntimeStatus {
    /** Whether the server process is up: starting, ready, or ready but reporting an error. */
    val isRunning: Boolean
        get() = this is RuntimeStartingEvent || this is RuntimeReadyEvent || this is RuntimeErrorEvent

    /** The failure or error message of a failed or erring runtime, else null. */
    val error: String?
        get() = when (this) {
            is RuntimeFailedEvent -> message
            is RuntimeErrorEvent -> message
            else -> null
        }
}

data class RuntimeStartingEvent(val version: String?, val port: Int?) : RuntimeStatus

data class RuntimeReadyEvent(val version: String?, val port: Int?) : RuntimeStatus

data class RuntimeStoppingEvent(val version: String?) : RuntimeStatus

data object RuntimeStoppedEvent : RuntimeStatus

data class RuntimeFailedEvent(val message: String?) : RuntimeStatus

/** The runtime process is up but reported an error. */
data class RuntimeErrorEvent(val version: String?, val port: Int?, val message: String?) : RuntimeStatus
