/*
 * Bundles a dozen unrelated UI and runtime actions into one zero-argument function object and
 * picks the action by caseIndex when invoke runs. Callers put the captured values in four untyped
 * slots (first, input, second, third). Each branch casts them back to the types it expects, so a
 * slot holding the wrong type fails with ClassCastException only when invoke runs. Most branches
 * update Compose state, call callbacks or launch coroutines and return Unit. The process-launch
 * branch returns the started Process, and the default branch returns a new CodeViewModel.
 */
package app.archive

import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.material3.DrawerState
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import app.chat.ChatUiState
import app.chat.ClipDataLoader
import app.chat.MessageActionTarget
import app.files.HapticHelper
import app.files.UiEvent
import app.runtime2.AntigravityManager
import app.runtime.AntigravityState
import app.runtime2.BoundedTextBuffer
import app.runtime.CommandBuilder
import app.runtime2.InstalledRuntime
import app.runtime.LoginState
import app.runtime.MoveDirectory
import app.runtime.RuntimeInstaller
import app.runtime.RuntimeSession
import app.runtime2.RuntimeUtils
import app.screens.ShowMessage
import app.session.ActiveChatSession
import app.agent.Agent
import app.project.ProjectItem
import app.ui2.selectItem
import app.workspace.AndCodeScreenState
import app.workspace.CodeViewModel
import app.workspace.ResourceHelper
import app.archive.HistoryAction
import app.workspace.ResetCallCoroutine
import app.workspace.StatusActionCoroutine
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.LazyListState
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

/** Runs one of several captured actions, selected by [caseIndex]. */
class MultiActionTask : () -> Any? {
    /**
     * Values 0 through 11 have their own branches in invoke, and any other value falls through to
     * the else branch that builds a view model.
     */
    val caseIndex: Int
    val first: Any?
    val input: Any?
    val second: Any?
    val third: Any?

    constructor(first: Any?, input: Any?, second: Any?, third: MutableState<*>, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.first = first
        this.input = input
        this.second = second
        this.third = third
    }

    /**
     * Fills the same slots as the overload above, but third comes before second in the parameter
     * list and third may be any value, so argument order matters to callers.
     */
    constructor(first: Any?, input: Any?, third: Any?, second: Any?, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.first = first
        this.input = input
        this.third = third
        this.second = second
    }

    /**
     * Fixes caseIndex at 9, the output-pump branch: the process goes in third, the buffer in
     * second and the callback in first. The session is stored in input, but branch 9 never reads
     * it.
     */
    constructor(
        session: RuntimeSession,
        process: Process,
        logBuffer: BoundedTextBuffer,
        onOutput: (String) -> Unit
    ) {
        caseIndex = 9
        input = session
        third = process
        second = logBuffer
        first = onOutput
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                // The selected chats go to the callback before the selection set and the second
                // state are cleared, so the callback sees the selection as it was.
                val viewModel = input as ArchiveSelection
                (first as (List<*>) -> Unit)(viewModel.selectedChats())
                (third as MutableState<Set<*>>).value = emptySet<Any?>()
                (second as MutableState<Any?>).value = null
            }
            1 -> {
                val context = first as Context
                // runCatching turns any exception from the clipboard lookup into a null clip, and
                // a missing ClipboardManager also gives null. The loader is therefore always
                // launched and may receive null clipData.
                val clipData =
                    runCatching { (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.primaryClip }
                        .getOrNull()
                (input as CoroutineScope).launch(
                    block = ClipDataLoader(
                        clipData,
                        context,
                        third as () -> Any?,
                        second as (Any?, Any?) -> Any?
                    )
                )
            }
            2 -> {
                // Reports the message id, plays a tick haptic and then resets the String state to
                // null.
                val id = (input as MessageActionTarget).id
                (first as (String) -> Unit)(id)
                (second as HapticHelper).performHaptic(UiEvent.TICK)
                (third as MutableState<String?>).value = null
            }
            3 -> {
                val status = (input as LoginState).status
                // When the login status is an AntigravityState with a non-null agent, only
                // ANTIGRAVITY is requested. Any other status, or a null agent, falls back to the
                // agent set held in third.
                val agent = (status as? AntigravityState)?.agent
                val requesting = if (agent != null) {
                    setOf(Agent.ANTIGRAVITY)
                } else {
                    (third as MutableState<Set<Agent>>).value
                }
                // The flag is read when invoke runs, so the callback gets its current value rather
                // than the value it had when this task was built.
                val requiresLogin = (second as MutableState<Boolean>).value
                (first as (Set<Agent>, Boolean) -> Unit)(requesting, requiresLogin)
            }
            4 -> {
                (third as MutableState<Any?>).value = null
                (first as () -> Unit)()
                // The second callback runs only for LEAVE_SCREEN, and always after first and after
                // the state has been cleared.
                if (input as HistoryAction == HistoryAction.LEAVE_SCREEN) (second as () -> Unit)()
            }
            5 -> {
                val items = first as List<Int>
                if (items.isNotEmpty()) {
                    val index = third as MutableIntState
                    // The index advances in a cycle: with 3 items and index 2, (2 + 1) % 3 = 0, so
                    // it wraps to the first item. The isNotEmpty check above prevents a modulo by
                    // zero.
                    index.intValue = (index.intValue + 1) % items.size
                    val item = items[index.intValue]
                    val target = second as LazyListState
                    (input as CoroutineScope).launch(block = ResetCallCoroutine(target, item))
                }
            }
            6 -> {
                val statusState = third as MutableState<Any?>
                val context = second as Context
                // All three values go to StatusActionCoroutine, which runs in the scope held in
                // first.
                val action = input as (Any?, Any?) -> Any?
                (first as CoroutineScope).launch(
                    block = StatusActionCoroutine(action, statusState, context)
                )
            }
            7 -> {
                val absolutePath = (input as File).absolutePath
                // CommandBuilder combines the runtime, the workspace's absolute path, this acp
                // --stdio argument list and the /workspace string into the process command line.
                val command = listOf("acp", "--stdio")
                val runtime = first as InstalledRuntime
                val processCommand = CommandBuilder.buildCommand(runtime, absolutePath, command, false, "/workspace")
                // Returns the started Process instead of Unit. If the command cannot be launched,
                // start throws IOException, and the exception reaches the caller.
                return ProcessBuilder(processCommand).apply {
                    val manager = third as AntigravityManager
                    directory(manager.dataDir)
                    // Standard error is appended to the file in second, so output from earlier
                    // runs is kept and only stdout is left for the caller to read.
                    redirectError(ProcessBuilder.Redirect.appendTo(second as File))
                    // The map from buildEnvironment is merged over the inherited environment. The
                    // proot-tmp directory under dataDir is created first with mkdirs, and its
                    // result is not checked.
                    environment().putAll(
                        CommandBuilder.buildEnvironment(
                            runtime,
                            File(manager.dataDir, "proot-tmp").apply { mkdirs() },
                            manager.runtimeProvider()
                        )
                    )
                }.start()
            }
            8 -> {
                val installer = second as RuntimeInstaller
                val chmod = installer.chmod
                val destination = first as File
                val stagingRoot = input as File
                val backupRoot = third as File
                // Fails before anything under destination is touched when the staged runtime is
                // not a directory.
                if (!stagingRoot.isDirectory) {
                    throw IllegalArgumentException("Runtime staging environment is missing")
                }

                RuntimeUtils.deleteOrThrow(backupRoot)
                RuntimeUtils.chmodRootfsDirs(stagingRoot)
                // These flags record which moves have completed, so the catch block undoes only
                // steps that actually happened.
                var previousRootfsInstalled = false
                var stagedRootfsInstalled = false
                try {
                    if (destination.exists()) {
                        // Moves the current install aside to backupRoot before the staged tree
                        // takes its place.
                        MoveDirectory(destination, backupRoot)
                        previousRootfsInstalled = true
                    }
                    MoveDirectory(stagingRoot, destination)
                    stagedRootfsInstalled = true
                    RuntimeUtils.applyPermissions(destination, chmod)

                    // metadata.json from installer.baseDir is written into the new runtime only
                    // after its permissions are applied.
                    RuntimeUtils.replaceFileAtomically(
                        File(destination, "metadata.json"),
                        File(installer.baseDir, "metadata.json")
                    )
                    // The backup is removed only when every step has succeeded. On failure it is
                    // kept for the rollback below.
                    RuntimeUtils.deleteOrThrow(backupRoot)
                } catch (error: Throwable) {
                    // Undo the swap so the previous runtime stays in place.
                    if (stagedRootfsInstalled && destination.exists()) {
                        // A failure to delete is attached to the original error as a suppressed
                        // exception rather than replacing it.
                        runCatching { RuntimeUtils.deleteOrThrow(destination) }
                            .onFailure { error.addSuppressed(it) }
                    }
                    // Restores the previous runtime only if it was moved aside, the backup still
                    // exists and destination is now free. For example, if applyPermissions throws
                    // after both moves, the new tree is deleted and the backup is moved back.
                    if (previousRootfsInstalled && backupRoot.exists() && !destination.exists()) {
                        runCatching { MoveDirectory(backupRoot, destination) }
                            .onFailure { error.addSuppressed(it) }
                    }
                    // Rethrows the original failure after the rollback, so the caller still sees
                    // why the install failed.
                    throw error
                }
            }
            9 -> {
                val onLogLine = first as (String) -> Unit
                val process = third as Process
                val logBuffer = second as BoundedTextBuffer
                try {
                    // Reads stdout as UTF-8 in 8 KiB chunks until read returns -1 at end of
                    // stream, and use closes the reader in either case.
                    InputStreamReader(process.inputStream, Charsets.UTF_8).use { reader ->
                        val buffer = CharArray(8 * 1024)
                        while (true) {
                            val read = reader.read(buffer)
                            if (read < 0) break
                            logBuffer.append(buffer, read)
                            // After each chunk the callback gets the whole buffered text, not just
                            // the new chunk, copied while the buffer's lock is held.
                            onLogLine(synchronized(logBuffer) { logBuffer.builder.toString() })
                        }
                    }
                } catch (ignored: IOException) {
                    // Reading stops once the output stream fails or closes.
                }
            }
            10 -> {
                val viewModel = input as State<ChatUiState>
                // An explicitly selected workspace path takes priority over the session directory,
                // and if both are null nothing is selected.
                val selectedWorkspacePath = viewModel.value.selectedWorkspacePath
                    ?: viewModel.value.sessionDirectory
                // A path not found among the known items gets a new ProjectItem named after its
                // last segment. For example, /data/proj/ trims to /data/proj and gives proj, a
                // path without slashes is used whole, and / trims to blank so the name falls back
                // to /.
                val selectedWorkspace = selectedWorkspacePath?.let { path ->
                    (second as State<AndCodeScreenState>).value.items.firstOrNull { it.path == path }
                        ?: ProjectItem(
                            path,
                            path.trimEnd('/').let { trimmed -> trimmed.substringAfterLast('/', trimmed) }
                                .ifBlank { path },
                            path
                        )
                }
                val navController = first as NavController
                // When a workspace is found, the selection is stored before navigating to the
                // detail route; otherwise the workspace list opens.
                if (selectedWorkspace != null) {
                    (third as MutableState<ProjectItem?>).value = selectedWorkspace
                    navController.navigate("workspace-detail", ShowMessage(23))
                } else {
                    navController.navigate("workspaces", ShowMessage(24))
                }
            }
            11 -> {
                // The application graph is refreshed before selectItem runs with the other three
                // slots.
                val appGraph = (first as AndCodeApplication).appGraph()
                appGraph.refresh()
                selectItem(
                    input as SoftwareKeyboardController,
                    third as CoroutineScope,
                    second as DrawerState
                )
            }
            else -> {
                // Expects input to be a Pair of agent and model strings and returns a new
                // CodeViewModel for the session.
                val pair = input as Pair<*, *>
                val agent = pair.first as String
                val model = pair.second as String
                val session = first as ActiveChatSession
                // The workspace supplier in third is called only when the session options use a
                // workspace. Otherwise, or when the supplier returns null, the path is null.
                val sessionWorkspaceRelativePath =
                    session.options()
                        .takeIf { it.usesWorkspace }
                        ?.let { (third as () -> ProjectItem?)() }
                        ?.path
                return CodeViewModel(
                    session,
                    agent,
                    model,
                    sessionWorkspaceRelativePath,
                    ResourceHelper(second as AndCodeApplication)
                )
            }
        }
        // Every branch that does not return early ends here with Unit.
        return Unit
    }
}
