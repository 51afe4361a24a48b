/*
 * The state of the wireless-debugging (ADB) link that NsdRegistrar publishes: nothing known yet,
 * a service found on the network, adb connected to a port, stopped by the user, or an error.
 */
package app.runtime2

sealed interface ConnectionState {
    /** Nothing found and nothing connected yet. */
    data object Idle : ConnectionState

    /** adb was disconnected and the saved port dropped. */
    data object Stopped : ConnectionState

    /** adb is connected to the device; a later discovery of the service does not replace it. */
    sealed interface Registered : ConnectionState

    companion object {
        fun Discovered(port: Int, serviceName: String): ConnectionState = app.runtime2.Discovered(port, serviceName)

        fun Connected(port: Int): ConnectionState = AdbEndpoint(port)

        fun ErrorResult(message: String): ConnectionState = app.runtime2.ErrorResult(message)
    }
}

/** The same states under the name the discovery files use. */
typealias ConnectionStatus = ConnectionState

/** A state that knows the port adb reaches the device on. */
sealed interface PortInfo {
    val port: Int
}

/** adb is connected to the device on [port] of this machine. */
data class AdbEndpoint(override val port: Int) : ConnectionState.Registered, PortInfo
