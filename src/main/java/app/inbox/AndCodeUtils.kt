/*
 * Helpers of the connection screen's actions. openWorkspace opens a folder as a working folder.
 * The terminal's launch (TaskDispatcher kind 11): the proot command line of an interactive shell,
 * its environment, the login profile that reads the size file, and the cleanup of stale size files.
 */
package app.inbox

import app.connection.ConnectionRepository
import app.runtime2.ChatController
import app.runtime2.InstalledRuntime
import app.runtime.prootShellValues
import app.shared.ProcessFactory
import java.io.File

object AndCodeUtils {
    /**
     * Adds [path] to the saved working folders (as ConnectionViewModel.addWorkingDir does) unless it
     * is the [workspace] open already or saved before; the controller's chat is left as it is.
     */
    @Suppress("UNUSED_PARAMETER")
    fun openWorkspace(path: String, repository: ConnectionRepository, chat: ChatController?, workspace: String?) {
        if (path == workspace) return
        val store = repository.store
        store.serverPaths = store.serverPaths.filter { it != path }
        if (path !in store.customPaths) store.customPaths = store.customPaths + path
    }

    /** Where a terminal's size file stands in the workspace, and the variable that names it inside proot. */
    private const val TERMINAL_DIR = ".andcode/terminal"
    private const val SIZE_VARIABLE = "ANDCODE_TERMINAL_SIZE"

    /** Deletes the size files under [workspace]/.andcode/terminal that no open terminal ([livePipes]) holds. */
    fun pruneSizeFiles(workspace: File, livePipes: Set<File>) {
        val live = livePipes.map { it.absoluteFile }.toSet()
        File(workspace, TERMINAL_DIR).apply { mkdirs() }.listFiles { file -> file.name.endsWith(".size") }
            ?.filter { it.absoluteFile !in live }
            ?.forEach { it.delete() }
    }

    /**
     * The login profile of the terminal's shell: andcode_size applies the size the app writes
     * ("rows columns") to the file that $ANDCODE_TERMINAL_SIZE names, as LINES and COLUMNS; the
     * login runs it once.
     */
    fun writeTerminalProfile(rootfs: File) {
        val profile = File(rootfs, "etc/profile.d/andcode-terminal.sh")
        profile.parentFile?.mkdirs()
        profile.writeText(
            """
            |andcode_size() {
            |  [ -r "${'$'}$SIZE_VARIABLE" ] && read -r LINES COLUMNS < "${'$'}$SIZE_VARIABLE" && export LINES COLUMNS
            |  return 0
            |}
            |andcode_size
            |""".trimMargin(),
        )
    }

    /**
     * proot over the runtime's rootfs with [workspace] as /workspace, starting in [startDirectory]
     * (/workspace when none), running an interactive login shell that knows its size file [pipeName]
     * and the first size.
     */
    fun buildTerminalArgs(runtime: InstalledRuntime, workspace: File, startDirectory: String?, columns: Int, rows: Int, pipeName: String): List<String> =
        ProcessFactory.prootArgs(runtime.commandSuite, runtime.rootfs, workspace) + listOf(
            "-w", startDirectory ?: "/workspace",
            "/usr/bin/env", "$SIZE_VARIABLE=/workspace/$TERMINAL_DIR/$pipeName", "COLUMNS=$columns", "LINES=$rows",
            "/bin/sh", "-l", "-i",
        )

    /** The proot context's variables, then the shell's fixed values with [tmpDir] as proot's temp folder. */
    fun buildEnvironment(runtime: InstalledRuntime, tmpDir: File): Map<String, String> =
        runtime.commandSuite.environment() + prootShellValues(tmpDir)
}
