/*
 * Runs on the "opencode-exit-monitor" daemon thread: waits for the launched server process to
 * end and reports its exit to the monitor with the launch generation it was started under.
 */
package app.runtime2

import android.util.Log

class ExitWatcher(
    private val process: Process,
    private val monitor: ProcessMonitor,
    private val startedAt: Long,
    private val pid: Long?,
    private val generation: Int,
) : Runnable {
    override fun run() {
        val exitCode = try {
            process.waitFor()
        } catch (_: InterruptedException) {
            return
        }
        Log.i("LocalRuntime", "OpenCode (pid $pid) exited with code $exitCode after ${monitor.clock() - startedAt} ms")
        monitor.onExit(process, generation, exitCode)
    }
}
