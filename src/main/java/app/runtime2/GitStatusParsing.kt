/*
 * Reads git's machine output for GitChangeCollector: one `git diff --numstat` line gives the path
 * with its added and removed line counts, and a porcelain v1 status code gives the change's status.
 */
package app.runtime2

internal data class NumstatDelta(val added: Int, val removed: Int)

/**
 * "3\t1\tsrc/a.kt" gives ("src/a.kt", 3 added, 1 removed). Binary files print "-" for both counts
 * and count as 0; a line without three tab-separated fields gives null. A rename gives its new
 * path: "1\t0\tsrc/{a.kt => b.kt}" gives "src/b.kt", "0\t0\ta.kt => d/a.kt" gives "d/a.kt".
 */
private val bracedRename = Regex("\\{([^{}]*) => ([^{}]*)}")

internal fun parseNumstat(line: String): Pair<String, NumstatDelta>? {
    val fields = line.split('\t', limit = 3)
    if (fields.size < 3 || fields[2].isBlank()) return null
    val added = if (fields[0] == "-") 0 else fields[0].toIntOrNull() ?: return null
    val removed = if (fields[1] == "-") 0 else fields[1].toIntOrNull() ?: return null
    val path = fields[2].trim().let { p ->
        bracedRename.find(p)
            ?.let { p.replaceRange(it.range, it.groupValues[2]).replace("//", "/").removePrefix("/") }
            ?: p.substringAfter(" => ")
    }
    return path to NumstatDelta(added, removed)
}

/** Untracked ("??") and added files are "added"; D, R and anything else as in the status list. */
/** The path of a porcelain v1 status line ("XY path"); a renamed or copied entry ("old -> new") gives its new path. */
internal fun porcelainPath(line: String): String {
    val entry = line.drop(3).trim()
    return if (line[0] == 'R' || line[0] == 'C') entry.substringAfter(" -> ") else entry
}

internal fun fileChangeStatusFor(code: String): String {
    val status = code.trim()
    return when {
        status.startsWith('?') || status.startsWith('A') -> "added"
        status.startsWith('D') -> "deleted"
        status.startsWith('R') -> "renamed"
        else -> "modified"
    }
}
