/*
 * Scans /proc for script-runtime and tunnel processes other than this app's own, and describes
 * each one as a RunningProcess with a label, its arguments, its workspace project, memory in MB
 * and age in seconds, sorted by RuntimeOrchestrator. Each /proc read falls back on failure, so a
 * process that exits mid-scan only loses or defaults its own fields.
 */
package app.actions

import android.os.Process
import android.os.SystemClock
import java.io.File

object ProcessScanner {
    /**
     * This is tested with containsMatchIn against the basename of argv[0], so a partial match such
     * as python3.11 also counts.
     */
    val runtimePattern = Regex("node|nodejs|python[0-9.]*|php[0-9]*|bun|deno|java|cloudflared|ruby|perl")

    @JvmField val pattern: Regex = runtimePattern

    @JvmStatic fun listProcesses(runtimeDir: File): List<RunningProcess> {
        val workspace = runCatching { File(runtimeDir, "workspace").canonicalPath }.getOrNull()
        val now = SystemClock.elapsedRealtime() / 1000
        val uptimeSeconds = runCatching { File("/proc/uptime").readText().substringBefore(' ').toDouble().toLong() }.getOrDefault(now)
        return (File("/proc").listFiles() ?: emptyArray())
            .mapNotNull { proc ->
                val pid = proc.name.toIntOrNull() ?: return@mapNotNull null
                if (pid == Process.myPid()) return@mapNotNull null
                val argv = runCatching { proc.resolve("cmdline").readBytes() }.getOrNull()
                    ?.toString(Charsets.UTF_8)
                    ?.split('\u0000')
                    ?.filter { it.isNotEmpty() }
                    .orEmpty()
                if (argv.isEmpty()) return@mapNotNull null
                val exeName = argv[0].substringAfterLast('/', argv[0])
                if (!runtimePattern.containsMatchIn(exeName)) return@mapNotNull null
                val fullCommand = argv.joinToString(" ")
                if (fullCommand.contains("andcode-") || fullCommand.contains("-mcp") || exeName.contains("opencode")) return@mapNotNull null
                val cwd = runCatching { File(proc, "cwd").canonicalPath }.getOrNull()
                val project = if (workspace != null && cwd != null && (cwd == workspace || cwd.startsWith("$workspace/"))) {
                    // The path below the workspace becomes the project, e.g. cwd
                    // workspace/site/api gives site/api, and the workspace itself gives workspace.
                    cwd.substringAfter(workspace).trimStart('/').ifEmpty { "workspace" }
                } else null
                val memoryKb = runCatching {
                    // Only the digits of a line like "VmRSS: 20480 kB" are kept, giving 20480,
                    // which becomes 20 MB below.
                    File(proc, "status").readLines().first { it.startsWith("VmRSS:") }.filter { it.isDigit() }.toLong()
                }.getOrDefault(0)
                val startedAt = runCatching {
                    // Splitting after the last ')' skips the command name, which may contain
                    // spaces, so index 19 is field 22, the start ticks since boot, e.g. uptime
                    // 5000 and 470000 ticks give an age of 300.
                    val stat = File(proc, "stat").readText().substringAfterLast(')').trim().split(' ')
                    stat[19].toLong() / 100
                }.getOrDefault(uptimeSeconds)
                val kind = when {
                    fullCommand.contains("http.server") -> "Server pratinjau"
                    exeName == "cloudflared" -> "Tunnel internet (Cloudflare)"
                    exeName.startsWith("node") -> "Node.js · " + (argv.drop(1).firstOrNull { !it.startsWith("-") }?.substringAfterLast('/') ?: "aplikasi")
                    exeName.startsWith("python") -> "Python · " + (argv.drop(1).firstOrNull { !it.startsWith("-") }?.substringAfterLast('/') ?: "skrip")
                    else -> exeName
                }
                RunningProcess(pid, kind, argv.drop(1).joinToString(" ").take(160), project, (memoryKb / 1024).toInt(), (uptimeSeconds - startedAt).coerceAtLeast(0))
            }
            .sortedWith(RuntimeOrchestrator())
    }

    fun collectDescendants(pid: Int, output: ArrayList<Int>) {
        // Children are recursed into before pid is added, so descendants come out deepest first
        // and pid last, and a missing children file counts as none.
        val children = runCatching { File("/proc/$pid/task/$pid/children").readText().trim().split(' ').mapNotNull { it.toIntOrNull() } }.getOrDefault(emptyList())
        children.forEach { collectDescendants(it, output) }
        output += pid
    }
}

/** How many runtime processes run for [runtimeDir] (RuntimeSetupCoroutine's 5-second poll). */
internal fun runtimeProcessCount(runtimeDir: File): Int = ProcessScanner.listProcesses(runtimeDir).size
