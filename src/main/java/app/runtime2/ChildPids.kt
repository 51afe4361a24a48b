/*
 * Child processes as /proc shows them: the parent pid in a status file ("PPid:\t1234") and the
 * direct children of a pid, found by matching every numeric /proc folder's parent pid.
 */
package app.runtime2

import java.io.File

/** The PPid line's value of a /proc/<pid>/status text, or null when it has none. */
internal fun parsePpid(status: String): Long? =
    status.lineSequence().firstOrNull { it.startsWith("PPid:") }?.substringAfter(':')?.trim()?.toLongOrNull()

/** The pids under [procRoot] whose parent is [parentPid]. */
internal fun readDirectChildPids(parentPid: Long, procRoot: File): List<Long> =
    procRoot.listFiles().orEmpty().mapNotNull(PidDirectoryMatcher(parentPid))

internal fun listChildPids(procRoot: File, parentPid: Long): List<Long> = readDirectChildPids(parentPid, procRoot)
