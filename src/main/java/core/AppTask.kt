/*
 * Runs a project action's command line for the project actions view model (ServiceProvider case 1,
 * kind 2): in the local runtime through its command runner, in the project's directory as the
 * project-file resolver maps it onto the device, for up to ten minutes.
 */
package core

import app.dispatch.DispatchCoroutine
import app.runtime2.ActionResult
import app.runtime2.ActionStatus
import com.dalvaro.andcode.AndCodeApplication
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

class AppTask(
    private val application: AndCodeApplication,
    private val continuation: Any?,
    private val kind: Int,
) : DispatchCoroutine {
    override suspend fun invoke(command: String, directory: String, onStarted: (Any?) -> Any?): ActionResult {
        check(kind == 2) { "kind $kind" }
        val runner = application.runtimeCommandRunner()
        val result = try {
            val workingDir = application.projectActionsFiles.resolveFile(directory)
            onStarted(UUID.randomUUID().toString())
            runInterruptible(Dispatchers.IO) { runner.executeCommand(600L, workingDir, command) }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            return ActionResult(ActionStatus.StartFailed(e.message), "", false)
        }
        val status = if (result.exitCode == -1) ActionStatus.NoExitCode else ActionStatus.ExitedState(result.exitCode)
        return ActionResult(status, result.output, result.output.length >= runner.maxOutputLength)
    }
}
