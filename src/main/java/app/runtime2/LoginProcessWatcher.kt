/*
 * Copies the sign-in process's output into the attempt as it arrives, then waits for the process
 * to exit. If this attempt is still the manager's active one, it clears that slot. It then leaves
 * SignedIn, PromptParams and DisconnectTask states alone and otherwise sets SignedIn when
 * credentials exist, or a DisconnectTask holding the exit code and the captured output.
 */
package app.runtime2

class LoginProcessWatcher(
    private val manager: WorkspaceManager,
    private val attempt: ConnectTask,
    private val process: Process,
) {
    suspend fun run() {
        // Forward the sign-in process output to the attempt while the process runs.
        runCatching {
            val reader = process.inputStream.bufferedReader()
            val onOutput: (String) -> Unit = { text -> manager.appendOutput(attempt, text) }
            val buffer = CharArray(1_024)
            while (true) {
                val read = reader.read(buffer)
                if (read < 0) break
                if (read == 0) continue
                onOutput(buffer.concatToString(0, read))
            }
        }

        // A failed wait reports exit code -1.
        val exitCode = runCatching { process.waitFor() }.getOrDefault(-1)
        synchronized(manager) {
            // A newer attempt has taken over, so this one must not change the state.
            if (manager.activeAttempt !== attempt) return
            manager.activeAttempt = null
        }
        when (manager.state.value) {
            is SignedIn,
            is PromptParams,
            is DisconnectTask -> Unit
            else -> {
                manager.state.value = if (manager.hasCredentials()) {
                    SignedIn()
                } else {
                    DisconnectTask("Antigravity sign-in stopped (exit code $exitCode)", attempt.output)
                }
            }
        }
    }
}
