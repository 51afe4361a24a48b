/*
 * The user-facing texts of a local agent's install, sign-in, update and turn failures.
 * ClaudeCodeAuth gives Claude Code's.
 */
package app.runtime2

interface AgentMessages {
    fun installFailed(): String
    fun signInExited(exitCode: Int): String
    fun signInTimedOut(): String
    fun signInStartFailed(): String
    fun updateFailed(): String
    fun signInIncomplete(): String
    fun codeRejected(): String
    fun codeSubmitFailed(): String
    fun signedOut(): String
    fun linuxEnvironmentMissing(): String
    fun turnStopped(exitCode: Int?, reason: String?): String

    /** [turnStopped] under the name the stream pump uses when the CLI's process ends mid-turn. */
    fun processExit(exitCode: Int?, reason: String?): String = turnStopped(exitCode, reason)
}
