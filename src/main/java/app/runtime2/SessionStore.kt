/*
 * The texts NsdRegistrar and its network discovery publish as wireless-debugging errors.
 */
package app.runtime2

class SessionStore {
    fun discoveryErrorMessage(errorCode: Int): String =
        "Could not search the network for wireless debugging (error $errorCode)"

    fun unsupportedMessage(): String = "Wireless debugging needs Android 11 or newer"

    fun unavailableMessage(): String = "Network service discovery is not available on this device"

    fun fallbackMessage(): String = "Could not start the search for wireless debugging"
}
