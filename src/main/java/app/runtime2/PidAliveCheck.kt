/*
 * Reports whether a process ID is running by checking /proc/<pid> and reading the state letter
 * after the parenthesised command name. Zombies count as dead, and unreadable stat data counts as
 * alive.
 */
package app.runtime2

import java.io.File

internal fun defaultIsPidAlive(pid: Long): Boolean {
    if (pid <= 0) return false
    val procDir = File("/proc/$pid")
    if (!procDir.isDirectory) return false

    // /proc/<pid>/stat fields separated by a single space, but `comm`
    // (field 2) is wrapped in parentheses.
    val stat = runCatching { File(procDir, "stat").readText() }.getOrNull() ?: return true
    val close = stat.lastIndexOf(')')
    if (close < 0) return true
    val state = stat.getOrNull(close + 2) ?: return true
    return state != 'Z'
}
