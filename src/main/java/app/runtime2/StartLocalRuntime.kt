/*
 * Brings the local OpenCode server up by setting the host's state flow to starting and writing the
 * system prompt into the rootfs. It then takes the locator's lock and, if a launch is needed,
 * creates the password, directories, log and environment before starting proot. The new process,
 * its start time and its generation are recorded on the locator and handed to a daemon
 * exit-watcher thread. The state flow then moves to ready.
 */
package app.runtime2

import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeReadyEvent
import app.inbox.AgentScreens
import app.runtime.buildEnvironment
import app.runtime.pidOf
import app.shared.ProcessFactory
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * Publishes [RuntimeStartingEvent], launches OpenCode inside proot unless the port check passes
 * or the previously launched process is still alive, then publishes [RuntimeReadyEvent].
 * If a setup step after the password was generated fails, the pending password is cleared.
 */
internal fun CoroutineScope.startLocalRuntime(
    host: LocalRuntimeManager,
    runtimeConfig: InstalledRuntime,
): RuntimeReadyEvent {
    // With no locator configured, this throws IllegalStateException before any state is published.
    val monitor = checkNotNull(host.runtimeLocator) { "Local runtime process launcher is not configured" }
    host.stateFlow.value = RuntimeStartingEvent(runtimeConfig.metadata.version, runtimeConfig.metadata.port)
    // A failure while stopping the installer is swallowed so that it cannot block the launch.
    runCatching { host.installer?.stop() }
    // Write the system prompt into the rootfs before launching.
    AgentScreens.writeSystemPrompt(runtimeConfig.rootfs, host.systemPrompt())

    // Launch only when the port check fails.
    if (!host.portAvailable(runtimeConfig.metadata.port)) {
        // Concurrent calls serialize here, so two callers cannot both find the slot empty and
        // start two servers.
        synchronized(monitor) {
            val port = runtimeConfig.metadata.port
            monitor.process?.let { old ->
                // A process that is still alive is left running.
                if (old.isAlive) return@synchronized
                // A dead process is stopped and its slot cleared before a new one is prepared.
                monitor.stopProcess(old)
                monitor.process = null
            }
            monitor.prepare(runtimeConfig)
            monitor.reservePort(port)
            val auth = ClaudeCodeAuth
            val directory = monitor.runtimeDirectory
            // The pending password is written to server-password.pending and held in memory under
            // the auth object's lock, because the child's environment needs it.
            val password = synchronized(auth) {
                generatePassword().also { pending ->
                    writeAtomically(directory, "server-password.pending", pending)
                    auth.pendingPassword = pending
                }
            }
            val rootfs = runtimeConfig.rootfs
            val suite = runtimeConfig.commandSuite
            // mkdirs creates logs, workspace and proot-tmp under the runtime directory and does
            // nothing if they already exist.
            val logDir = java.io.File(directory, "logs").also { it.mkdirs() }
            val logFile = java.io.File(logDir, "opencode-local.log")
            // writeText truncates the log to the header, so each launch's output is appended after
            // a fresh header.
            logFile.writeText(monitor.logHeader)
            val workspace = java.io.File(directory, "workspace").also { it.mkdirs() }
            val tmp = java.io.File(directory, "proot-tmp").also { it.mkdirs() }
            // The server binds only to loopback on the reserved port and runs in /workspace inside
            // proot.
            val command = ProcessFactory.prootArgs(suite, rootfs, workspace) + listOf(
                "-w",
                "/workspace",
                "/usr/local/bin/opencode",
                "serve",
                "--hostname",
                "127.0.0.1",
                "--port",
                port.toString(),
            )
            // Stderr is merged into stdout, and both are appended to the log file.
            val builder = ProcessBuilder(command)
                .directory(directory)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile))
            builder.environment().apply {
                // Clearing first leaves the child only the built environment, without the app's
                // own variables.
                clear()
                putAll(
                    buildEnvironment(
                        suite.environment(),
                        tmp,
                        monitor.environmentProvider(),
                        password,
                        monitor.debugEnabled(),
                    ),
                )
            }
            val launched = try {
                builder.start()
            } catch (e: IOException) {
                auth.discardPendingPassword(directory)
                throw e
            }
            monitor.process = launched
            monitor.startedAt = monitor.clock()
            // The generation is incremented once per launch, and the new value goes to the exit
            // watcher with the start time and pid.
            monitor.generation += 1
            val generation = monitor.generation
            val pid = pidOf(launched)
            val started = monitor.startedAt!!
            // If monitoring, password storage or the thread start fails, the process and its
            // children are stopped, the password, process and start time are reset and the error
            // is rethrown.
            runCatching {
                monitor.monitor(launched, port, logFile)
                // The password is stored only after monitoring has been set up.
                auth.savePassword(directory, password)
                Thread(
                    ExitWatcher(launched, monitor, started, pid, generation),
                    "opencode-exit-monitor",
                ).apply {
                    // As a daemon thread, the watcher cannot keep the JVM alive.
                    isDaemon = true
                    start()
                }
            }.onFailure {
                auth.discardPendingPassword(directory)
                monitor.stopProcess(launched)
                monitor.process = null
                monitor.startedAt = null
                throw it
            }
        }
    }

    // Ready is published even when the launch was skipped because the port check passed or the old
    // process was still alive.
    return RuntimeReadyEvent(runtimeConfig.metadata.version, runtimeConfig.metadata.port).also {
        host.stateFlow.value = it
    }
}
