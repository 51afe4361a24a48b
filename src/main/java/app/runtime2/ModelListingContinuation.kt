/*
 * Starts a child process inside the prepared rootfs, sends it one initialize control request on
 * stdin, and turns its stdout replies into a model list while stderr is collected on its own. It
 * returns null when there is no runtime info, the rootfs is not ready, the process cannot start,
 * or the request cannot be written. The finally block always stops the stderr collector and closes
 * stdin. If the process is still alive after two seconds, it also kills the process tree.
 */
package app.runtime2

import android.util.Log
import app.chat.buildClaudeCommand
import app.chat.buildClaudeEnv
import app.io.ProcessLineReader
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal suspend fun SessionManager.listModels(): List<*>? {
    val info = runtimeProvider.invoke()
    if (info == null) return null
    val rootfsDir = info.rootfs

    // A rootfs that is not ready returns null before any directory or process is created.
    if (!FileOps.isReady(rootfsDir)) return null

    FileOps.prepare(rootfsDir)

    val dir = installDir
    val stderrFile = File(dir, "logs/claude-stderr.log"); stderrFile.parentFile?.mkdirs()

    val processResult = runCatching {
        val workspaceDir = File(dir, "workspace"); workspaceDir.mkdirs()
        val command = buildClaudeCommand(
            info,
            workspaceDir,
            "/workspace",
            ClaudeCodeConstants.defaultArgs,
            false,
        )
        val processBuilder = ProcessBuilder(command).directory(dir)
            .redirectError(ProcessBuilder.Redirect.appendTo(stderrFile))
        // Clearing first means the child sees only the variables from buildClaudeEnv and none of
        // this app's own environment.
        processBuilder.environment().clear()
        val tmpDir = File(dir, "proot-tmp")
        tmpDir.mkdirs()
        processBuilder.environment().putAll(
            buildClaudeEnv(
                info,
                tmpDir,
                pathProvider.invoke(),
            )
        )

        processBuilder.start()
    }

    val process = processResult.getOrNull()
    val startFailure = processResult.exceptionOrNull()

    if (startFailure != null) {
        Log.w("ClaudeCodeRuntime", "Could not start Claude Code to list models", startFailure)
    }
    if (process == null) return null

    // collectStderr fills this on the scope coroutine. buildModelList reads whatever it holds once
    // the events are in, and that may still be null.
    val stderrLinesRef = Ref.ObjectRef<List<String>?>()
    val stderrJob = scope.launch { collectStderr(process, stderrLinesRef) }

    try {
        // Claude Code reports its models in reply to the initialize control request.
        val writeFailure = runCatching {
            val output = process.outputStream
            output.write(
                "{\"type\":\"control_request\",\"request_id\":\"init-1\",\"request\":{\"subtype\":\"initialize\"}}\n"
                    .toByteArray(Charsets.UTF_8)
            ); output.flush()
        }.exceptionOrNull()

        if (writeFailure != null) {
            Log.w(
                "ClaudeCodeRuntime",
                "Could not send initialize request to Claude Code",
                writeFailure,
            )
            return null
        }

        val processReader = process.inputStream
            .bufferedReader(Charsets.UTF_8)

        val events = ModelListCollector(fetchConfig).collectModelListEvents(
            scope,
            ProcessLineReader(this, processReader),
            ModelListCommand(process),
            ModelListTeardown(
                process
            ),
        )

        val models = SessionManager.buildModelList(events, stderrLinesRef.element)
        return models
    } finally {
        stderrJob.cancel()

        // Stdin is closed before the wait so the child sees end of input. If it outlives the
        // two-second wait, its descendants are killed first and then the process itself is
        // forcibly destroyed.
        runCatching { process.outputStream.close() }
        if (process.isAlive && !process.waitFor(2L, TimeUnit.SECONDS)) {
            runCatching { ProcessTreeUtil.killProcessTree(process) }
            process.destroyForcibly()
        }
    }
}
