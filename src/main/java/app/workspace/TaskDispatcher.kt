/*
 * Packs many small UI and runtime actions into one Function0 object that chooses its work by the
 * integer kind and casts first and second to the types that kind expects. The kinds range from
 * handing a value to a callback, through starting proot processes and opening terminal sessions,
 * to a journaled swap of the local OpenCode binary with a rollback copy. The result is Unit for
 * plain side effects, or a Process, session, list, view model or metadata, depending on the kind.
 * A mismatch between kind and argument types shows up as a ClassCastException only when invoke
 * runs, not at construction. Kind 11 hands out a kind 12 instance as the session's cleanup for its
 * size file.
 */
package app.workspace

import android.Manifest
import android.net.nsd.NsdManager
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.chat2.AgentEntry
import app.chat2.ChatListState
import app.compose.DataSource
import app.compose.requestPermission
import app.dispatch2.LoadProjectCoroutine
import app.dispatch2.ProjectActionsViewModel
import app.files.HapticHelper
import app.files.UiEvent
import app.inbox.AndCodeUtils
import app.net.NsdHolder
import app.session.ActiveChatSession
import app.project.ProjectItem
import app.runtime2.AntigravityManager
import app.runtime2.AppSettings
import app.runtime2.AwaitingBrowser
import app.runtime2.AwaitingBrowserState
import app.runtime2.Discovered
import app.runtime2.FileOps
import app.runtime2.LocalRuntimeUpdateJournal
import app.runtime2.ModelListRunner
import app.runtime2.ProcessEnvironment
import app.runtime2.ProcessTerminalSession
import app.runtime2.ProviderException
import app.runtime2.RuntimeConfig
import app.runtime2.SpeedMonitor
import app.runtime2.TerminalOpenRequest
import app.runtime2.UpdateCandidate
import app.runtime2.WorkspaceManager
import app.runtime2.normalizeVersion
import app.server.ServerInfo
import app.settings2.RouteUrls
import app.terminal.TerminalSessionManager
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

// One callback per kind; first and second are the values that callback works on.
class TaskDispatcher(
    @JvmField val first: Any,
    @JvmField val kind: Int,
    @JvmField val second: Any,
) : Function0<Any?> {

    /**
     * Builds the kind 4 stop-discovery action, with nsd as first and listener as second; scope is
     * not kept.
     */
    constructor(scope: ProducerScope<*>, nsd: NsdHolder, listener: NsdDiscoveryListener) : this(nsd, 4, listener)

    /**
     * Every call runs the branch again, so an instance can act more than once; the casts follow
     * the kind, not the declared Any types.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Kinds 0 and 1 both pass the pending browser URL to a String callback and differ only
            // in the type the URL is read from.
            0 -> {
                (first as (String) -> Unit).invoke((second as AwaitingBrowser).url)
            }

            1 -> {
                (first as (String) -> Unit).invoke((second as AwaitingBrowserState).url)
            }

            // The state becomes LEAVE_SCREEN only while the screen is inactive; an active screen
            // leaves it unchanged.
            2 -> {
                if (!(first as ScreenState).active) {
                    (second as MutableState<AntigravityAsset>).value = AntigravityAsset.LEAVE_SCREEN
                }
                Unit
            }

            3 -> {
                (first as (GitHubReference) -> Unit).invoke(second as GitHubReference)
            }

            // Stop discovery; a failure here is ignored.
            4 -> {
                // runCatching swallows any exception from the casts or the stop call, so this
                // branch always returns Unit.
                runCatching { ((first as NsdHolder).nsd as NsdManager).stopServiceDiscovery(second as NsdDiscoveryListener) }
                Unit
            }

            // Only the port of the discovered service is forwarded.
            5 -> {
                (first as (Int) -> Unit).invoke((second as Discovered).port)
            }

            6 -> {
                (first as (String) -> Unit).invoke("http://localhost:${(second as ServerInfo).port}/")
            }

            // Starts a proot process for the workspace manager and returns the Process;
            // root/workspace and root/proot-tmp are created first, so the command and the
            // environment can point at them.
            7 -> run {
                val manager = first as WorkspaceManager
                val root = manager.root
                val dir = File(root, "workspace").apply { mkdirs() }
                val command =
                    ProcessEnvironment.prootCommand(
                        second as RuntimeConfig,
                        dir.absolutePath,
                        emptyList(),
                        true,
                        "/workspace",
                    )
                // Runs from root with stderr merged into stdout, so one stream carries all output
                // and reading only that stream cannot stall on a full error pipe.
                ProcessBuilder(command)
                    .directory(root)
                    .redirectErrorStream(true)
                    .apply {
                        environment().putAll(
                            ProcessEnvironment.prootEnvironment(second as RuntimeConfig, File(root, "proot-tmp").apply { mkdirs() }, manager.tokenProvider()),
                        )
                        // CI is removed after the proot variables are added, so it is absent even
                        // if the inherited environment or prootEnvironment set it.
                        environment().remove("CI")
                    }.start()
            }

            8 -> {
                (first as AntigravityManager).destroyProcess(second as Process)
                Unit
            }

            // Runs the update command inside the runtime rootfs and throws if it fails; the log
            // file is deleted first, so it holds only this run's output.
            9 -> run {
                val command = (first as RuntimeConfig).rootfs
                val suite = (first as RuntimeConfig).commandSuite
                val workspace = (second as AppSettings).runtimeDirectory
                val logFile = File(workspace, "logs/claude-update.log").apply {
                    parentFile?.mkdirs()
                    delete()
                }
                // SpeedMonitor points at the log for the duration of the run and is reset in
                // finally, even when the command or the check throws.
                SpeedMonitor.setLogFile(logFile)
                try {
                    val code = FileOps.runCommand(FileOps.primaryCommand, command, suite, workspace, logFile, 15L, false)
                    // The fallback run only adds its output to the log; the first exit code decides.
                    if (code != 0) {
                        runCatching { FileOps.runCommand(FileOps.fallbackCommand, command, suite, workspace, logFile, 15L, true) }
                    }
                    // Throws IllegalStateException built from the first exit code and the log
                    // file, after the fallback has already written to that log.
                    check(code == 0) { FileOps.failureMessage("update", code, logFile) }
                } finally {
                    SpeedMonitor.reset()
                }
            }

            // Replaces the local OpenCode binary and its metadata with a prepared candidate as a
            // journaled transaction, keeps the displaced pair as the rollback, and returns the
            // metadata that was current before the swap.
            10 -> run {
                val runner = first as ModelListRunner
                val json = runner.json
                runner.ensureLayout()
                val current = runner.binaryFile("opencode")
                val incoming = (second as UpdateCandidate).candidateBinary
                val rollback = runner.binaryFile("opencode.rollback")
                val rollbackBackup =
                    runner.binaryFile("opencode.rollback.previous")
                val swap = runner.binaryFile("opencode.swap")
                val currentMetadata = runner.metadataFile("metadata.json")
                val incomingMetadata =
                    (second as UpdateCandidate).candidateMetadata
                val incomingMetadataFile =
                    runner.metadataFile(
                        "metadata.candidate.${incomingMetadata.version}.json",
                    )
                val rollbackMetadata = runner.metadataFile("metadata.rollback.json")
                val rollbackMetadataBackup =
                    runner.metadataFile(
                        "metadata.rollback.previous.json",
                    )
                val swapMetadata = runner.metadataFile("metadata.swap.json")
                // Canonical parents are compared, so a symlink or a path with .. cannot place the
                // candidate outside the managed binary directory.
                require(incoming.parentFile?.canonicalFile == current.parentFile?.canonicalFile) {
                    "Prepared update candidate is outside the managed binary directory"
                }
                require(current.isFile && incoming.isFile && currentMetadata.isFile) {
                    "Local runtime update files are incomplete"
                }
                val currentVersion = runner.readMetadata(
                    "metadata.json",
                )
                checkNotNull(currentVersion) { "Local runtime metadata is invalid" }
                // The installed version must still equal the one recorded when the candidate was
                // prepared, so a change in between aborts before any file is touched.
                require(currentVersion.version.normalizeVersion() == (second as UpdateCandidate).expectedVersion) {
                    "Local runtime changed after the update candidate was prepared"
                }
                // The candidate binary is probed for its own version, which must match its
                // metadata after normalizing; both of these checks throw IllegalArgumentException.
                val candidateProbe = runner.versionProbe(incoming).normalizeVersion()
                require(candidateProbe == incomingMetadata.version.normalizeVersion()) {
                    "Prepared OpenCode candidate no longer matches its metadata"
                }
                // Clears leftovers from an earlier attempt so that the moves below start with
                // empty targets.
                runner.deleteFiles(swap, swapMetadata, rollbackBackup, rollbackMetadataBackup, incomingMetadataFile)
                // A rollback counts only when both its binary and its metadata exist; a lone half
                // is deleted so the pair never disagrees.
                val rollbackAvailable = rollback.isFile && rollbackMetadata.isFile
                if (!rollbackAvailable) runner.deleteFiles(rollback, rollbackMetadata)
                // The journal records the from and to versions, the candidate file names and
                // whether a rollback existed, and it reaches disk before any binary moves.
                val journalEntry = LocalRuntimeUpdateJournal(
                    currentVersion.version.normalizeVersion(),
                    incomingMetadata.version.normalizeVersion(),
                    incoming.name,
                    incomingMetadataFile.name,
                    rollbackAvailable,
                )
                // Each file is written to a ".write" sibling, synced, then moved over the target atomically.
                val journal = runner.metadataFile("update-transaction.json")
                journal.parentFile?.mkdirs()
                val journalTemp = File(journal.parentFile, journal.name + ".write")
                journalTemp.delete()
                FileOutputStream(journalTemp).use { stream ->
                    val bytes = json.encodeToString(LocalRuntimeUpdateJournal.serializer(), journalEntry).toByteArray(Charsets.UTF_8)
                    stream.write(bytes)
                    // sync forces the bytes to storage before the rename, so after a crash the
                    // renamed file is not left empty or partial.
                    stream.fd.sync()
                }
                // ATOMIC_MOVE fails with an exception instead of copying when the rename cannot be
                // atomic.
                Files.move(journalTemp.toPath(), journal.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                incomingMetadataFile.parentFile?.mkdirs()
                val metadataTemp = File(incomingMetadataFile.parentFile, incomingMetadataFile.name + ".write")
                metadataTemp.delete()
                FileOutputStream(metadataTemp).use { stream ->
                    val bytes = json.encodeToString(LocalRuntimeMetadata.serializer(), incomingMetadata).toByteArray(Charsets.UTF_8)
                    stream.write(bytes)
                    stream.fd.sync()
                }
                // The candidate metadata name carries the raw version; for example, version 1.2.3
                // gives metadata.candidate.1.2.3.json.
                Files.move(metadataTemp.toPath(), incomingMetadataFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                try {
                    // Order matters: the old rollback pair is parked as .previous first, then
                    // current and candidate swap through the swap paths, then whatever sits at the
                    // candidate paths becomes the new rollback pair.
                    if (rollbackAvailable) { runner.moveFile(rollback, rollbackBackup); runner.moveFile(rollbackMetadata, rollbackMetadataBackup) }
                    runner.swapFile(current, incoming, swap); runner.swapFile(currentMetadata, incomingMetadataFile, swapMetadata)
                    runner.moveFile(incoming, rollback); runner.moveFile(incomingMetadataFile, rollbackMetadata)
                    // setExecutable(true, false) grants execute to all users; the check passes if
                    // that call succeeds or the file is already executable.
                    require(current.setExecutable(true, false) || current.canExecute()) { "Updated OpenCode binary is not executable" }
                    // Returns the metadata read before the swap, so the caller learns which
                    // version was replaced.
                    return@run currentVersion
                } catch (failure: Throwable) { runCatching { runner.ensureLayout() }.onFailure { failure.addSuppressed(it) }; throw failure }
            }

            // Opens an interactive terminal in the local runtime and returns a
            // ProcessTerminalSession; throws ProviderException when no runtime is provided.
            11 -> run {
                val manager = first as TerminalSessionManager
                val request = second as TerminalOpenRequest
                val requestedRuntime = manager.runtimeProvider()
                    ?: throw ProviderException("The local runtime is not installed")
                val prootTtyDirectory = File(manager.baseDir, "proot-tmp").apply { mkdirs() }
                val workspaceDirectory = File(manager.baseDir, "workspace").apply { mkdirs() }
                // A dashless UUID plus .size gives a unique 37-character name: 32 hex digits, then
                // .size, placed under workspace/.andcode/terminal.
                val pipeName = UUID.randomUUID().toString().replace("-", "") + ".size"
                val pipeRelativePath = ".andcode/terminal/$pipeName"
                val sizeFile = File(workspaceDirectory, pipeRelativePath)
                // Pruning and registration run under the livePipes lock, so concurrent opens do
                // not interleave them.
                synchronized(manager.livePipes) {
                    AndCodeUtils.pruneSizeFiles(workspaceDirectory, manager.livePipes)
                    manager.livePipes.add(sizeFile)
                }
                // Best effort; the launch goes on if this fails.
                runCatching { AndCodeUtils.writeTerminalProfile(requestedRuntime.rootfs) }
                val process = try {
                    val arguments = AndCodeUtils.buildTerminalArgs(
                        requestedRuntime,
                        workspaceDirectory,
                        request.startDirectory,
                        request.columns,
                        request.rows,
                        pipeName,
                    )
                    ProcessBuilder(arguments).redirectErrorStream(true).apply {
                        // The environment is cleared first, so only the variables from
                        // buildEnvironment reach the process and nothing is inherited from the
                        // app.
                        environment().clear()
                        environment().putAll(AndCodeUtils.buildEnvironment(requestedRuntime, prootTtyDirectory))
                    }.start()
                } catch (failure: Exception) {
                    // A failed launch unregisters the size file before the original error is
                    // rethrown.
                    manager.livePipes.remove(sizeFile)
                    throw failure
                }
                // The session receives a kind 12 instance as its cleanup, which unregisters this
                // size file.
                ProcessTerminalSession(process, sizeFile, TaskDispatcher(manager, 12, sizeFile))
            }

            // Removes the file from livePipes only; nothing on disk is deleted here.
            12 -> {
                (first as TerminalSessionManager).livePipes.remove(second as File)
                Unit
            }

            // The flag is saved with apply, which writes asynchronously, before the app leaves
            // onboarding.
            13 -> {
                (first as AndCodeApplication).preferences().sharedPreferences.edit().putBoolean("onboarding_completed", true).apply()
                val navigator = second as NavController
                // popUpTo with inclusive removes the onboarding entry itself, so going back from
                // chat does not return to it.
                navigator.navigate("chat") {
                    popUpTo("onboarding") { inclusive = true }
                }
                Unit
            }

            14 -> {
                (second as MutableState<Boolean>).value = true
                (first as DataSource).requestPermission(Manifest.permission.RECORD_AUDIO)
                Unit
            }

            // Sessions whose id is not in the saved set.
            15 -> {
                // The saved id set is read once before filtering, and the result is a new list of
                // session entries.
                val savedIds = (first as ChatListState).ids.value
                (second as AndCodeApplication).sessionStore().sessions.value.filter { !savedIds.contains(it.session.id) }
            }

            16 -> {
                val viewModel = first as ProjectActionsViewModel
                val projectId = second as String
                // Launched in viewModelScope, so loading is cancelled if the view model is
                // cleared; invoke returns Unit without waiting.
                viewModel.viewModelScope.launch { LoadProjectCoroutine(viewModel, projectId) }
                Unit
            }

            17 -> {
                (first as (AgentEntry) -> Unit).invoke(second as AgentEntry)
            }

            18 -> {
                (first as (ProjectItem) -> Unit).invoke(second as ProjectItem)
            }

            19 -> {
                (first as HapticHelper).performHaptic(UiEvent.LONG_PRESS)
                (second as MutableState<Boolean>).value = true
                Unit
            }

            // Returns a FileBrowserViewModel built from the session, the project and the session's
            // current expanded state.
            20 -> {
                val session = first as ActiveChatSession
                // No session keeps a show-hidden choice: hidden files stay hidden, as on the files route.
                val expanded = false
                FileBrowserViewModel(session, second as ProjectItem, expanded)
            }

            else -> {
                // Every kind outside 0 to 20 navigates to the terminal route for the project path,
                // with null as the second route argument.
                val route = RouteUrls.terminalRoute((second as ProjectItem).path, null)
                (first as NavController).navigate(route)
                Unit
            }
        }
    }
}
