/*
 * Runs one shell script with a timeout (seconds, as RuntimeCommandRunner takes it) and gives its exit
 * code and output. The dispatch CommandRunner implements it over the local runtime; the ADB and NSD
 * code call it under the names run and execute.
 */
package app.runtime2

interface ShellRunner {
    fun executeCommand(timeoutMs: Long, script: String): LocalCommandResult

    fun run(timeout: Long, command: String): LocalCommandResult = executeCommand(timeout, command)

    fun execute(timeout: Long, command: String): LocalCommandResult = executeCommand(timeout, command)
}
