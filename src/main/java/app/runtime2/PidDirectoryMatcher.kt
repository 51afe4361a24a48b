/*
 * Maps a directory with a numeric name to that number when parsePpid of its status file equals
 * pid. Every other directory maps to null.
 */
package app.runtime2

import java.io.File

class PidDirectoryMatcher(
    private val pid: Long
) : (File) -> Long? {

    override fun invoke(dir: File): Long? {
        val id = dir.name.toLongOrNull() ?: return null

        val contents =
            runCatching { File(dir, "status").readText() }.getOrNull() ?: return null

        return id.takeIf { parsePpid(contents) == pid }
    }
}
