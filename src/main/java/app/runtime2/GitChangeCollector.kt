/*
 * Builds the working tree's file change list from git. It reads porcelain status for the files and
 * state codes. It reads numstat against HEAD for the line counts. Each status line becomes one
 * change.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeFileChange

internal class GitChangeCollector(
    private val source: SessionHolder,
    private val workDir: String,
) {
    suspend fun collect(): List<OpenCodeFileChange> {
        val status = source.shell.runCommand(workDir, "git status --porcelain=v1").orEmpty()
        // Maps each path to its added/removed counts; lines that parseNumstat rejects are dropped.
        val numstat = source.shell.runCommand(workDir, "git --no-pager diff --numstat HEAD")
            .orEmpty()
            .lineSequence()
            .mapNotNull { line -> parseNumstat(line) }
            .toMap()
        // Porcelain v1 lines are "XY path", e.g. " M src/a.kt" gives code " M" and path
        // "src/a.kt"; shorter lines are skipped.
        return status.lineSequence()
            .filter { it.length >= 3 }
            .mapNotNull { line ->
                val code = line.take(2)
                val path = porcelainPath(line).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                val status = fileChangeStatusFor(code)
                // Paths missing from numstat, such as untracked files, get zero counts.
                val delta = numstat[path]
                var change = OpenCodeFileChange(
                    path = path,
                    status = status,
                    added = delta?.added ?: 0,
                    removed = delta?.removed ?: 0,
                    repo = code,
                )
                // New files have no diff lines yet, so count their lines directly.
                if (change.status == "added" && change.added <= 0) {
                    // Only replaces the counts when countLines returns a value; then added and
                    // fileSize are both that line count.
                    change.path?.let { p ->
                        source.fileLineCounter.countLines(workDir, p)?.let { size ->
                            change = change.copy(added = size, fileSize = size)
                        }
                    }
                }
                change
            }
            .toList()
    }
}
