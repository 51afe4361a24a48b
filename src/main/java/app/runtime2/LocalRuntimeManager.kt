/*
 * Runs the local OpenCode runtime: reads what is installed (runtime/metadata.json), starts the
 * server in proot through its process monitor and publishes its status, checks that it still
 * answers on its loopback port, brings in a newer OpenCode as a journaled swap
 * (update-transaction.json) that is rolled back when it fails, stops it, installs the development
 * tools and removes the runtime. The lifecycle steps take the scope lock one at a time.
 */
package app.runtime2

import app.agent.Agent
import app.runtime.AgentRuntimeState
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStatus
import app.runtime.RuntimeStoppedEvent
import app.runtime.RuntimeStoppingEvent
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

class LocalRuntimeManager(
    val installDir: File,
    val abi: String,
    val installer: AdbConnector?,
    @JvmField val runtimeLocator: ProcessMonitor?,
    val updater: RuntimeConnection? = null,
    val messages: Messages? = null,
    private val portProbe: (Int) -> Boolean = ::defaultPortProbe,
) {
    /** One lifecycle step at a time: check, start, update, rollback, stop, tools, removal. */
    val scope = Mutex()

    val stateFlow = MutableStateFlow<RuntimeStatus>(RuntimeStoppedEvent)

    val publicState: StateFlow<RuntimeStatus> = stateFlow.asStateFlow()

    val status: RuntimeStatus get() = stateFlow.value

    /** [status] as a chat's availability check reads it (SessionAvailabilityCheck, FetchMessagesAction). */
    fun currentState(): RuntimeStatus = status

    /** [publicState] under the name the connection screen collects. */
    val state: StateFlow<RuntimeStatus> get() = publicState

    /** The installed runtime's version and port, once known (seeded from metadata.json by syncLocalRuntime). */
    val localRuntimeState = MutableStateFlow<app.runtime.LocalRuntimeState?>(null)

    init {
        // A server that ends on its own (not through stop) leaves the runtime failed.
        runtimeLocator?.exitListener = { code -> stateFlow.value = RuntimeFailedEvent("OpenCode exited with code $code") }
    }

    fun readMetadata(): LocalRuntimeMetadata? = runCatching {
        json.decodeFromString(LocalRuntimeMetadata.serializer(), File(installDir, "metadata.json").readText())
    }.getOrNull()

    fun writeMetadata(metadata: LocalRuntimeMetadata) {
        writeAtomically(installDir, "metadata.json", json.encodeToString(LocalRuntimeMetadata.serializer(), metadata))
    }

    /** True when a server answers on [port] on the loopback interface. */
    fun portAvailable(port: Int): Boolean = portProbe(port)

    /** The second check: the server process this manager launched is still alive. */
    fun fallbackPortCheck(): Boolean = runtimeLocator?.process?.isAlive == true

    /** The agents' instructions, written into the rootfs as OpenCode's AGENTS.md at each start. */
    fun systemPrompt(): String = installer?.agentInstructions().orEmpty()

    /** Brings the installed runtime to ready: see LocalRuntimeSetup. */
    @JvmName("checkRunning")
    suspend fun checkRunning(): Result<AgentRuntimeState> = coroutineScope { LocalRuntimeSetup(this@LocalRuntimeManager)(this) }

    /**
     * Starts the installed runtime. Fails when no installer is configured or nothing is installed
     * (installing belongs to the installer's jobs). The caller holds the scope lock.
     */
    @JvmName("ensureInstalled")
    suspend fun ensureInstalled(): Result<AgentRuntimeState> {
        stoppedByUser = false
        val connector = installer ?: return Result.failure(IllegalStateException("Local runtime installer is not configured"))
        val installed = withContext(Dispatchers.IO) { connector.runner.run { connector.installedRuntime() } }
            ?: return Result.failure<AgentRuntimeState>(IllegalStateException("Local runtime is not installed"))
                .also { stateFlow.value = RuntimeStoppedEvent }
        return runOnRuntime(installed)
    }

    /** Launches [stored] unless it already runs; a failure leaves the runtime failed. */
    suspend fun runOnRuntime(stored: InstalledRuntime): Result<AgentRuntimeState> = try {
        Result.success(withContext(Dispatchers.IO) { startLocalRuntime(this@LocalRuntimeManager, stored) })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        stateFlow.value = RuntimeFailedEvent(e.message)
        Result.failure(e)
    }

    /**
     * Replaces the installed OpenCode with the one the APK bundles: downloads and checks the
     * binary, swaps it in under a journal, and starts it. Any failure rolls the swap back and
     * restarts the previous version. The caller holds the scope lock.
     */
    @JvmName("performUpdate")
    suspend fun performUpdate(): Result<AgentRuntimeState> {
        val connection = updater ?: return Result.failure(IllegalStateException("Local runtime updater is not configured"))
        val connector = installer ?: return Result.failure(IllegalStateException("Local runtime installer is not configured"))
        val current = readMetadata() ?: return Result.failure(IllegalStateException("Local runtime is not installed"))
        val target = connector.bundle.info() ?: return Result.failure(IllegalStateException("This app carries no local runtime"))
        val download = connector.bundle.architecture()
            ?: return Result.failure(IllegalStateException("No local runtime for $abi"))
        val runner = connection.runner
        return try {
            withContext(Dispatchers.IO) {
                val candidate = runner.binaryFile("opencode.candidate")
                runner.ensureLayout()
                downloadVerified(connector.httpClient, download.openCodeUrl, download.openCodeSha256, candidate)
                runtimeLocator?.stop()
                applyUpdate(runner, current, current.copy(version = target.version, port = target.port), candidate)
            }
            val started = ensureInstalled()
            if (started.isSuccess) {
                runner.deleteFiles(runner.metadataFile(JOURNAL))
                updateState.value = UpdatedRange(current.version, target.version)
                started
            } else {
                finishRollback(connection, current, target.version, started.exceptionOrNull(), true)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            finishRollback(connection, current, target.version, e, true)
        }
    }

    /**
     * Undoes an update that failed or was cut short, as update-transaction.json records it: the
     * previous binary and metadata (opencode.rollback, metadata.rollback.json) go back in place
     * and the leftovers go. With [containerIsRunning] the previous version is started again.
     * The result carries [error] when there was one.
     */
    @JvmName("finishRollback")
    suspend fun finishRollback(
        session: RuntimeConnection?,
        metadata: LocalRuntimeMetadata?,
        runtimeId: String?,
        error: Throwable?,
        containerIsRunning: Boolean,
    ): Result<AgentRuntimeState> {
        val runner = session?.runner ?: updater?.runner ?: ModelListRunner(installDir, abi)
        val before = readMetadata()?.version.orEmpty()
        val restored = withContext(Dispatchers.IO) {
            runtimeLocator?.stop()
            rollBack(runner, metadata, error == null)
        }
        error?.let { stateFlow.value = RuntimeFailedEvent(it.message ?: "Updating the local runtime to $runtimeId failed") }
        val back = readMetadata()?.version.orEmpty()
        if (error == null && !restored) {
            // Nothing was kept from an earlier version: the installed runtime stays, and the result says so.
            val nothing = IllegalStateException("There is no earlier version to roll back to")
            updateState.value = OperationFailed("Rollback", nothing.message!!)
            if (containerIsRunning) ensureInstalled()
            return Result.failure(nothing)
        }
        updateState.value = when {
            error == null -> RolledBackState(before, back)
            restored -> AutomaticRollback(runtimeId.orEmpty(), back, error.message ?: error.toString())
            else -> RollbackFailedRestored(runtimeId.orEmpty(), back, error.message ?: error.toString())
        }
        // The runtime was stopped above: it starts again on what is installed now, rolled back or as it was.
        if (containerIsRunning && (restored || error != null)) {
            val restarted = ensureInstalled()
            if (error == null) return restarted
        }
        return if (error != null) Result.failure(error) else Result.success(stateFlow.value)
    }

    /**
     * The version of the newest runtime release the update server offers (null when no updater or
     * release address is set); the client keeps the release as its latest. A failed request fails.
     */
    @JvmName("fetchRemoteVersion")
    suspend fun fetchRemoteVersion(): Result<String?> = try {
        Result.success(updater?.client?.fetchMetadata()?.version)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }

    // settings2 actions: the names the settings screen's runtime rows call
    suspend fun checkForUpdate(): Result<String?> = fetchRemoteVersion()

    /** The version that an update kept for rollback (metadata.rollback.json), or null when none is kept. */
    fun fetchRollbackVersion(): String? = runCatching {
        json.decodeFromString(LocalRuntimeMetadata.serializer(), File(installDir, "metadata.rollback.json").readText()).version
    }.getOrNull()

    suspend fun prepare(): Result<AgentRuntimeState> = ensureInstalled()

    /** The service's periodic look at the offered release: its version, or null when it can't be had. */
    suspend fun fetchVersion(): String? = fetchRemoteVersion().getOrNull()

    /**
     * Set by [stop] until the runtime is started again ([ensureInstalled]): a connection to the
     * runtime's server does not start a runtime that was stopped.
     */
    @Volatile
    var stoppedByUser: Boolean = false

    /** Stops the server and publishes Stopped. */
    suspend fun stop() {
        stoppedByUser = true
        scope.withLock {
            stateFlow.value = RuntimeStoppingEvent(readMetadata()?.version)
            withContext(Dispatchers.IO) { runtimeLocator?.stop() }
            stateFlow.value = RuntimeStoppedEvent
        }
    }

    suspend fun restartRuntime(): Result<AgentRuntimeState> {
        stop()
        return scope.withLock { ensureInstalled() }
    }

    /**
     * Installs the runtime the APK bundles when none is installed (again with [force]) and the
     * agents whose ids are [targets] (LinuxEnvironment.install), then starts it. A failure leaves
     * the runtime failed.
     */
    suspend fun installRuntime(targets: Set<String>, force: Boolean): Result<AgentRuntimeState> {
        val connector = installer ?: return Result.failure(IllegalStateException("Local runtime installer is not configured"))
        return try {
            stateFlow.value = RuntimeStartingEvent(null, null)
            LinuxEnvironment.install(connector, targets.mapNotNull(Agent::fromId).toSet(), force) { _, _ -> }
            readMetadata()?.let { updateState.value = UpdateSkipped(it.version) }
            scope.withLock { ensureInstalled() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            stateFlow.value = RuntimeFailedEvent(e.message)
            Result.failure(e)
        }
    }

    /** Installs the full development tools into the rootfs and records them in the metadata. */
    suspend fun prepareDevelopmentTools(): Result<Unit> = scope.withLock {
        val connector = installer ?: return@withLock Result.failure(IllegalStateException("Local runtime installer is not configured"))
        runCatching {
            withContext(Dispatchers.IO) {
                connector.runner.run {
                    val installed = checkNotNull(connector.installedRuntime()) { "Local runtime is not installed" }
                    if (!installed.metadata.fullDevelopmentToolsInstalled) {
                        LinuxEnvironment(connector.context, installDir, json, "", emptyList())
                            .installDevelopmentTools(installed.rootfs, installed.commandSuite, LinuxEnvironment.DEVELOPMENT_TOOLS)
                        writeMetadata(installed.metadata.copy(fullDevelopmentToolsInstalled = true))
                    }
                }
            }
        }
    }

    /** Stops the server and removes the runtime: its environment, binaries and metadata. */
    suspend fun uninstallRuntime(): Result<Unit> = scope.withLock {
        runCatching {
            withContext(Dispatchers.IO) {
                runtimeLocator?.stop()
                val removed = installer?.runner?.run { File(installDir, "environment").deleteRecursively() }
                    ?: File(installDir, "environment").deleteRecursively()
                check(removed) { "The local runtime could not be removed" }
                installDir.listFiles { file -> file.isFile && file.name.startsWith("metadata") }?.forEach { it.delete() }
                File(installDir, JOURNAL).delete()
            }
            stateFlow.value = RuntimeStoppedEvent
        }
    }

    // ServiceProvider cases 13 and 15: the status and install state under the names the update and
    // environment view models take them by (the steps themselves run in LocalRuntimeService)
    /** [publicState] under the name the update and environment view models take. */
    val installState: StateFlow<RuntimeStatus> get() = publicState

    /** The last update or rollback's outcome; until one runs, skipped at the installed version. */
    val updateState: MutableStateFlow<UpdateState> by lazy { MutableStateFlow<UpdateState>(UpdateSkipped(readMetadata()?.version.orEmpty())) }

    /** The version a rollback brings back (metadata.rollback.json, kept while an update is open), or null. */
    fun rollbackVersion(): String? = runCatching {
        json.decodeFromString(LocalRuntimeMetadata.serializer(), File(installDir, "metadata.rollback.json").readText()).version
    }.getOrNull()

    /** Whether a runtime is installed: its metadata reads and its rootfs is there. */
    fun runtimeEnvironmentInstalled(): Boolean = readMetadata() != null && File(installDir, "environment/rootfs").isDirectory

    fun fullDevelopmentToolsInstalled(): Boolean = readMetadata()?.fullDevelopmentToolsInstalled == true

    /** The agents that the installed runtime holds. */
    fun installedAgents(): Set<Agent> = readMetadata()?.agents.orEmpty()

    private fun applyUpdate(runner: ModelListRunner, current: LocalRuntimeMetadata, next: LocalRuntimeMetadata, candidate: File) {
        val binary = runner.binaryFile("opencode")
        val candidateMetadata = runner.metadataFile("metadata.candidate.json")
        require(binary.isFile && candidate.isFile) { "Local runtime update files are incomplete" }
        // The journal reaches the disk before any file moves, so an interrupted swap can be undone.
        val journal = LocalRuntimeUpdateJournal(current.version, next.version, candidate.name, candidateMetadata.name, true)
        writeAtomically(runner.runtimeDir, JOURNAL, runner.json.encodeToString(LocalRuntimeUpdateJournal.serializer(), journal))
        runner.writeMetadata(candidateMetadata.name, next)
        runner.moveFile(binary, runner.binaryFile("opencode.rollback"))
        runner.moveFile(runner.metadataFile("metadata.json"), runner.metadataFile("metadata.rollback.json"))
        runner.moveFile(candidate, binary)
        runner.moveFile(candidateMetadata, runner.metadataFile("metadata.json"))
        require(binary.setExecutable(true, false) || binary.canExecute()) { "Updated OpenCode binary is not executable" }
    }

    /**
     * Puts the rollback pair back when a journal is open, or, when the rollback is [asked] for, the
     * pair that a finished update kept; false when there was nothing to undo.
     */
    private fun rollBack(runner: ModelListRunner, expected: LocalRuntimeMetadata?, asked: Boolean): Boolean {
        val journalFile = runner.metadataFile(JOURNAL)
        if (!journalFile.isFile && !(asked && runner.metadataFile("metadata.rollback.json").isFile)) return false
        val journal = runCatching {
            runner.json.decodeFromString(LocalRuntimeUpdateJournal.serializer(), journalFile.readText())
        }.getOrNull()
        val rollback = runner.binaryFile("opencode.rollback")
        val rollbackMetadata = runner.metadataFile("metadata.rollback.json")
        val installedVersion = runner.readMetadata("metadata.json")?.version
        val previousVersion = journal?.oldVersion ?: expected?.version
        val binary = runner.binaryFile("opencode")
        // Only what the swap already moved is put back: the old binary when the new one took its
        // place (or none stands there), the old metadata when metadata.json no longer names it.
        val swapped = installedVersion != previousVersion
        if (rollback.isFile && (swapped || !binary.isFile)) runner.moveFile(rollback, binary)
        if (rollbackMetadata.isFile && swapped) runner.moveFile(rollbackMetadata, runner.metadataFile("metadata.json"))
        runner.deleteFiles(
            runner.binaryFile(journal?.candidateFileName ?: "opencode.candidate"),
            runner.metadataFile(journal?.candidateMetadataFileName ?: "metadata.candidate.json"),
            journalFile,
        )
        return true
    }

    companion object {
        const val JOURNAL = "update-transaction.json"

        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        /** True when something accepts a TCP connection on [port] on the loopback interface within 500 ms. */
        @JvmStatic
        fun defaultPortProbe(port: Int): Boolean = runCatching {
            Socket().use { it.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500) }
        }.isSuccess

        @JvmStatic
        @JvmName("ensureInstalled")
    suspend fun ensureInstalled(manager: LocalRuntimeManager): Result<AgentRuntimeState> = manager.ensureInstalled()

        @JvmStatic
        @JvmName("finishRollback")
    suspend fun finishRollback(
            manager: LocalRuntimeManager,
            session: RuntimeConnection?,
            metadata: LocalRuntimeMetadata?,
            runtimeId: String?,
            error: Throwable?,
            containerIsRunning: Boolean,
        ): Result<AgentRuntimeState> = manager.finishRollback(session, metadata, runtimeId, error, containerIsRunning)
    }
}
