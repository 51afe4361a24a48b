/*
 * Install progress state that reports a failure and carries its message; also the failed action
 * result with an optional message.
 */
package app.runtime2

data class Failed(
    val message: String?,
) : InstallProgressState
