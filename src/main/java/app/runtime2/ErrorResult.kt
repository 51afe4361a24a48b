/*
 * Connection status carrying a message; toString prints the name Error.
 */
package app.runtime2

data class ErrorResult(val message: String) : ConnectionStatus {
    override fun toString(): String = "Error(message=$message)"
}
