/*
 * Runs a script in a fixed directory with a timeout by handing it to a runtime command runner.
 */
package app.dispatch

import app.runtime2.LocalCommandResult
import app.runtime2.RuntimeCommandRunner
import app.runtime2.ShellRunner
import com.dalvaro.andcode.AndCodeApplication
import java.io.File

internal class CommandRunner(private val target: Any, private val dir: File, private val mode: Int) : ShellRunner {
    override fun executeCommand(timeoutMs: Long, script: String): LocalCommandResult {
        return when (mode) {
            // Mode 0 fetches the runner from the application on every call; other modes require
            // target to be a RuntimeCommandRunner.
            0 -> {
                val app = target as AndCodeApplication
                app.runtimeCommandRunner().executeCommand(timeoutMs, dir, script)
            }

            else -> (target as RuntimeCommandRunner).executeCommand(timeoutMs, dir, script)
        }
    }
}
