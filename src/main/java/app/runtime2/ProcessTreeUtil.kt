/*
 * killProcessTree looks up the process's pid and asks JsonLookup for its descendant pids. It kills
 * only those descendants, ignoring each failure, and returns quietly when no pid is found.
 */
package app.runtime2

import app.drag.JsonLookup

/** [ProcessTreeUtil.killProcessTree] under the name the (Process) -> Unit references call. */
internal fun killProcessTree(process: Process) = ProcessTreeUtil.killProcessTree(process)

internal object ProcessTreeUtil {
    internal val interpreterPattern = Regex("python[0-9.]*|node|nodejs|bun|deno")
    internal val launcherPattern = Regex("uv|uvx|npx|pipx")
    internal val runnerSubcommands = setOf("tool", "run", "uvx", "exec", "x")

    fun killProcessTree(process: Process) {
        val root = JsonLookup.pidOf(process) ?: return
        for (pid in JsonLookup.descendantPids(root, ProcessScanFunction(20))) {
            runCatching { android.os.Process.killProcess(pid.toInt()) }
        }
    }
}
