/*
 * Runs the Codex app-server process and the shell commands of its workspace. The app-server is
 * started with ProcessBuilder from [appServerCommand]; its stdout lines feed a JsonRpcClient that
 * writes to its stdin, and the process stays in runningProcess until it exits or is stopped. Shell
 * commands run through [shell] (on the device a proot prefix, here /bin/sh -c) in a directory of
 * the workspace, stdout and stderr together.
 */
package app.runtime2

import app.dispatch3.RequestDispatcher
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import com.dalvaro.andcode.core.api.OpenCodeEvent
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ProcessManager(
    private val appServerCommand: List<String>,
    private val workspaceRoot: File,
    private val environment: () -> Map<String, String> = { emptyMap() },
    private val shell: (script: String) -> List<String> = { listOf("/bin/sh", "-c", it) },
    notificationHandler: (method: String, params: JsonElement?) -> Unit = { _, _ -> },
) {
    /** Where the app-server's notifications go; the Codex backend (SessionHolder) sets its own. */
    @Volatile
    var notificationHandler: (method: String, params: JsonElement?) -> Unit = notificationHandler

    class RunningProcess(val process: Process, val client: JsonRpcClient)

    val mutex = Mutex()

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Permission and question requests of the app-server, as the chat shows them. */
    val events = MutableSharedFlow<OpenCodeEvent>(extraBufferCapacity = 64)

    /** Approval and question requests waiting for the user's answer, by request id. */
    internal val pendingApprovals = ConcurrentHashMap<String, PendingApproval>()
    internal val pendingQuestions = ConcurrentHashMap<String, PendingQuestion2>()

    @Volatile
    var runningProcess: RunningProcess? = null

    /** A directory of the workspace: /workspace as the runtime sees it and relative paths lie under the root. */
    private fun directory(path: String): File = when {
        path == "/workspace" || path.startsWith("/workspace/") -> File(workspaceRoot, path.removePrefix("/workspace"))
        File(path).isAbsolute -> File(path)
        else -> File(workspaceRoot, path)
    }

    private fun processBuilder(command: List<String>, directory: File) =
        ProcessBuilder(command).directory(directory).redirectErrorStream(true).apply {
            environment().putAll(this@ProcessManager.environment())
        }

    /** Runs [command] in [directory]; its output, or null when it fails to start or exits non-zero. */
    fun runCommand(directory: String, command: String): String? {
        val process = runCatching { processBuilder(shell(command), directory(directory)).start() }.getOrNull() ?: return null
        process.outputStream.close()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        return output.takeIf { process.waitFor() == 0 }
    }

    /** Runs [command] in the workspace root and gives its exit code and output. */
    fun run(command: String): LocalCommandResult {
        val process = processBuilder(shell(command), workspaceRoot.apply { mkdirs() }).start()
        process.outputStream.close()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        return LocalCommandResult(process.waitFor(), output)
    }

    fun runCommand(command: String): LocalCommandResult = run(command)

    /** Whether the app-server's program is there to start. */
    fun isAvailable(): Boolean = run("command -v " + ShellQuoting.quote(appServerCommand.first())).exitCode == 0

    /** The installed CLI's version ("codex-cli 0.1.2" gives "0.1.2"), or null when it does not run. */
    fun version(): String? = runCatching { run(ShellQuoting.quote(appServerCommand.first()) + " --version") }.getOrNull()
        ?.takeIf { it.exitCode == 0 }?.output?.trim()?.substringAfterLast(' ')?.takeIf { it.isNotEmpty() }

    /** Creates the project's folder [path] in the workspace and gives it. */
    fun prepare(projectId: String, path: String): File {
        val folder = directory(path)
        check(folder.isDirectory || folder.mkdirs()) { "Cannot create the workspace of $projectId at $path" }
        return folder
    }

    /** Launches a new app-server process and makes it the running one. */
    suspend fun startProcess(): RunningProcess {
        val process = runInterruptible(Dispatchers.IO) {
            workspaceRoot.mkdirs()
            processBuilder(shell("exec " + appServerCommand.joinToString(" ") { ShellQuoting.quote(it) }), workspaceRoot).redirectErrorStream(false)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        }
        // Server requests go to RequestDispatcher kind 3: approvals and questions wait in
        // pendingApprovals/pendingQuestions and are announced on [events]; any other request is refused.
        val clientRef = Ref.ObjectRef<JsonRpcClient>()
        @Suppress("UNCHECKED_CAST")
        val client = JsonRpcClient(
            process.outputStream,
            { method, params -> notificationHandler(method, params) },
            RequestDispatcher(this, 3, clientRef) as (JsonElement, String, JsonElement?) -> Unit,
        )
        clientRef.element = client
        scope.launch {
            runCatching { process.inputStream.bufferedReader().forEachLine(client::handleLine) }
            // The output ends when the process exits: requests still waiting fail at once.
            client.failPendingRequests(IllegalStateException("app-server exited"))
        }
        // The app-server answers requests once its client has introduced itself: initialize, then initialized.
        runCatching { client.sendRequest("initialize", buildJsonObject { put("clientInfo", buildJsonObject { put("name", "andcode"); put("version", "1.0.4") }) }) }
            .onFailure { process.destroy() }.getOrThrow()
        client.writeMessage(buildJsonObject { put("jsonrpc", "2.0"); put("method", "initialized") })
        val running = RunningProcess(process, client)
        mutex.withLock { runningProcess = running }
        return running
    }

    /** Held while [start] looks for a running app-server and starts one: callers at the same time share one process. */
    private val startLock = Mutex()

    /** Starts the app-server unless it is already running. */
    suspend fun start() = startLock.withLock {
        val current = runningProcess
        if (current == null || !current.process.isAlive) startProcess()
    }

    /** The client of the running app-server, started first when needed. */
    suspend fun connect(): JsonRpcClient {
        start()
        return checkNotNull(runningProcess).client
    }

    /** One JSON-RPC request to the app-server, its result or its failure. */
    suspend fun request(method: String, params: JsonObject?): Result<JsonElement> =
        runCatching { connect().sendRequest(method, params) }

    /** One stored thread by [id], read without resuming it ("thread/read"; FetchJob, FetchCoroutine). */
    suspend fun fetch(id: String): Result<JsonElement> =
        request("thread/read", kotlinx.serialization.json.buildJsonObject { put("threadId", kotlinx.serialization.json.JsonPrimitive(id)) })

    /** Sends [command] as a JSON-RPC request to the app-server; false when it fails or answers an error. */
    suspend fun sendCommand(command: String): Boolean =
        runCatching { connect().sendRequest(command, null) }.isSuccess

    /** Waits for the running app-server to exit, clears the slot and gives its exit code (null when none runs). */
    suspend fun awaitExit(): Int? {
        val running = runningProcess ?: return null
        val code = runInterruptible(Dispatchers.IO) { running.process.waitFor() }
        mutex.withLock { if (runningProcess === running) runningProcess = null }
        return code
    }

    /** Stops [process], or the running app-server when null, and clears the slot if it held it. */
    suspend fun stopProcess(process: Process?) {
        val target = process ?: runningProcess?.process ?: return
        runInterruptible(Dispatchers.IO) {
            target.destroy()
            if (!target.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) target.destroyForcibly().waitFor()
        }
        mutex.withLock { if (runningProcess?.process == target) runningProcess = null }
    }

    @JvmName("stop")
    suspend fun stop(process: Process?): Result<Unit> = runCatching { stopProcess(process) }

    /** Whether the app-server reports a signed-in account (AgentCoordinator.checkReady). */
    suspend fun checkSignedIn(): Boolean = CodexSession(this).loadAuth()

    /** Drops the running app-server, so the next request starts it afresh (CodexInstallStarter, after an install). */
    suspend fun reloadSession(sessionKey: String) = stopProcess(null)

    /** Restarts the app-server. */
    suspend fun refresh() {
        startLock.withLock {
            stopProcess(null)
            startProcess()
        }
    }

    companion object {
        @JvmStatic
        fun runCommand(manager: ProcessManager, directory: String, command: String): String? =
            manager.runCommand(directory, command)
    }
}

/** The callers' name for the app-server they send requests to. */
typealias LocalRuntime = ProcessManager
