package app.session

/**
 * Where a chat backend runs: on this device (the local runtime) or on an OpenCode server reached
 * over the network.
 */
enum class ProviderLocation {
    LOCAL,
    OPEN_CODE;

    companion object {
        /** A server-side session: the same location as [OPEN_CODE]. */
        val REMOTE = OPEN_CODE
    }
}

/** The same location, under the name the session lists use. */
typealias SessionLocation = ProviderLocation

/** The same location, under the name the connection settings use. */
typealias ConnectionKind = ProviderLocation
