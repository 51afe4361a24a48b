/*
 * Runs command text with a timeout, 15 seconds unless given, under the read side of
 * accessCoordinator. The actual run is delegated to CommandExecution.
 */
package app.runtime2

import java.io.File

class RuntimeCommandRunner(
    val runtimeDirectory: File,
    val installedRuntimeProvider: () -> InstalledRuntime?,
    val accessCoordinator: ReadWriteLockGuard,
    val timeoutSeconds: Long = 15L,
    val messages: Messages? = null,
) {
    val maxOutputLength = 4000

    init {
        // A zero or negative timeout makes construction throw IllegalArgumentException.
        require(timeoutSeconds > 0)
    }

    fun executeWithDefaults(commandText: String, timeout: Long = timeoutSeconds): LocalCommandResult {
        return executeCommand(timeout, null, commandText)
    }

    /** [executeWithDefaults] under the name the Claude logout calls. */
    fun execute(commandText: String, timeout: Long): LocalCommandResult = executeWithDefaults(commandText, timeout)

    @Synchronized
    fun executeCommand(timeout: Long, file: File?, commandText: String): LocalCommandResult = accessCoordinator.readLocked(
        CommandExecution(timeout, this, commandText, file),
    )
}
