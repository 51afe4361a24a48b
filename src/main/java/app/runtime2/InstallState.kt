/*
 * Where installing the Claude Code CLI stands; ClaudeCodeProvider.install moves it from Idle to
 * Installing, then to Installed with the reported version or to Failed with a message.
 */
package app.runtime2

sealed interface InstallState {
    data object Idle : InstallState

    data object Installing : InstallState

    data class Installed(val version: String) : InstallState

    data class Failed(val message: String) : InstallState
}
