/*
 * Holds the local OpenCode server process that startLocalRuntime launches in proot: the process,
 * its start time and launch generation, the port it was started for and how it ended. It waits
 * for a fresh launch to answer on its port, stops the process (with its children) and hears from
 * the ExitWatcher thread when a process ends.
 */
package app.runtime2

import java.io.File
import java.util.concurrent.TimeUnit

class ProcessMonitor(
    val runtimeDirectory: File,
    private val portProbe: (Int) -> Boolean,
    /** Extra environment variables for the server (a map of names to values), read at each launch. */
    private val environmentSource: () -> Any? = { null },
    /** Run once the server answers on its port (the startup commands). */
    private val startupHook: () -> Any? = { null },
    private val debugSource: () -> Any? = { false },
    val clock: () -> Long = System::currentTimeMillis,
    private val startTimeoutMillis: Long = 60_000L,
) {
    @Volatile
    var process: Process? = null

    @Volatile
    var startedAt: Long? = null

    /** Bumped at each launch, so the exit of an older process can't clear a newer one. */
    @Volatile
    var generation: Int = 0

    @Volatile
    var reservedPort: Int? = null

    /** The exit code of the last process that ended on its own, or null. */
    @Volatile
    var lastExitCode: Int? = null

    /** Told the exit code when the current process ends without stop(). */
    @Volatile
    var exitListener: ((Int) -> Unit)? = null

    val logHeader: String
        get() = "--- opencode serve started at ${clock()} ---\n"

    fun environmentProvider(): Map<String, String> =
        (environmentSource() as? Map<*, *>).orEmpty()
            .mapNotNull { (key, value) -> if (key is String && value is String) key to value else null }
            .toMap()

    fun debugEnabled(): Boolean = debugSource() == true

    /** Readies the installed runtime for a launch: the OpenCode binary must be there and executable. */
    fun prepare(runtime: InstalledRuntime) {
        val openCode = checkNotNull(runtime.openCode) { "OpenCode is not installed in the local runtime" }
        check(openCode.isFile) { "OpenCode binary is missing: ${openCode.path}" }
        if (!openCode.canExecute()) openCode.setExecutable(true, false)
    }

    fun reservePort(port: Int) {
        reservedPort = port
    }

    /**
     * Waits until the launched server answers on [port] and [logFile] shows it listening: OpenCode takes connections a
     * moment before it serves them, and never answers a request taken then. A process that ends first, or a server
     * that stays silent past the timeout, fails with the end of [logFile].
     */
    fun monitor(launched: Process, port: Int, logFile: File) {
        val deadline = clock() + startTimeoutMillis
        while (!portProbe(port) || !logTail(logFile).contains(LISTENING)) {
            if (!launched.isAlive) {
                error("OpenCode exited with code ${launched.exitValue()} before it listened on port $port\n" + logTail(logFile))
            }
            if (clock() >= deadline) {
                stopProcess(launched)
                error("OpenCode did not listen on port $port in time\n" + logTail(logFile))
            }
            Thread.sleep(PROBE_INTERVAL_MILLIS)
        }
        runCatching { startupHook() }
    }

    /** Ends [target] and the processes it started, forcibly when it doesn't end in five seconds. */
    fun stopProcess(target: Process) {
        val children = runCatching { target.descendants().toList() }.getOrDefault(emptyList())
        target.destroy()
        if (!target.waitFor(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS)) target.destroyForcibly()
        children.forEach { if (it.isAlive) it.destroyForcibly() }
        // The server's port is free only once they are gone: a start right after a stop must not find it still answering.
        children.forEach { child -> runCatching { child.onExit().get(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS) } }
    }

    /** Stops the current process, if any; its exit is not reported as a failure. */
    fun stop() {
        val current = synchronized(this) {
            process.also {
                process = null
                startedAt = null
                reservedPort = null
            }
        }
        current?.let(::stopProcess)
    }

    /** Called by the ExitWatcher thread; only the process of [launchGeneration] is cleared. */
    fun onExit(exited: Process, launchGeneration: Int, exitCode: Int) {
        val current = synchronized(this) {
            if (process !== exited || generation != launchGeneration) return
            process = null
            startedAt = null
            lastExitCode = exitCode
            true
        }
        if (current) exitListener?.invoke(exitCode)
    }

    private fun logTail(logFile: File): String =
        runCatching { logFile.readLines().takeLast(LOG_TAIL_LINES).joinToString("\n") }.getOrDefault("")

    companion object {
        private const val PROBE_INTERVAL_MILLIS = 200L
        private const val STOP_TIMEOUT_SECONDS = 5L
        private const val LOG_TAIL_LINES = 20
        /** What OpenCode's `serve` prints once it serves requests. */
        private const val LISTENING = "server listening on"
    }
}
