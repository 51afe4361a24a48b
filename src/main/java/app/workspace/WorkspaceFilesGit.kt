/*
 * The WorkspaceFiles operations ClaudeCodeProvider calls in its own argument order: file search by
 * name, and the git status and diff of a workspace folder (a folder that resolves to nothing, or
 * where git cannot run, gives no changes).
 */
package app.workspace

import app.runtime2.fileChangeStatusFor
import app.runtime2.parseNumstat
import app.runtime2.porcelainPath
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import java.io.File

/** Paths under [directory] (the workspace when null) whose names match [query]. */
fun WorkspaceFiles.findFiles(query: String, directory: String?, limit: Int? = null): List<String> =
    searchFiles(directory ?: "/workspace", query, limit).map { it.path }

/** One change per `git status --porcelain=v1` line, with its line counts against HEAD. */
fun WorkspaceFiles.fileStatus(directory: String?): List<OpenCodeFileChange> {
    val root = resolveRoot(directory ?: "/workspace") ?: return emptyList()
    val status = git(root, "status", "--porcelain=v1") ?: return emptyList()
    val numstat = git(root, "--no-pager", "diff", "--numstat", "HEAD").orEmpty()
        .lineSequence().mapNotNull { parseNumstat(it) }.toMap()
    return status.lineSequence().filter { it.length >= 3 }.mapNotNull { line ->
        val path = porcelainPath(line).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        val delta = numstat[path]
        OpenCodeFileChange(
            path = path,
            status = fileChangeStatusFor(line.take(2)),
            added = delta?.added ?: 0,
            removed = delta?.removed ?: 0,
        )
    }.toList()
}

/** The unified diff of one file against HEAD with [contextLines] lines of context, or null when git gives none. */
fun WorkspaceFiles.fileDiff(path: String, directory: String?, contextLines: Int = 3): String? {
    val root = resolveRoot(directory ?: "/workspace") ?: return null
    return git(root, "--no-pager", "diff", "-U$contextLines", "HEAD", "--", path)?.takeIf { it.isNotBlank() }
}

/** The checked-out branch of the folder's repository, or null outside one. */
fun WorkspaceFiles.gitBranch(directory: String?): String? {
    val root = resolveRoot(directory ?: "/workspace") ?: return null
    return git(root, "rev-parse", "--abbrev-ref", "HEAD")?.trim()?.takeIf { it.isNotEmpty() }
}

/** Runs [command] with [arguments] in [directory] (the workspace when null); its output, or null when it did not start or failed. */
fun WorkspaceFiles.runCommand(command: String, arguments: List<String>, directory: String?): String? = runCatching {
    val root = resolveRoot(directory ?: "/workspace") ?: return null
    val process = ProcessBuilder(listOf(command) + arguments).directory(root).redirectErrorStream(true).start()
    process.outputStream.close()
    val output = process.inputStream.bufferedReader().use { it.readText() }
    output.takeIf { process.waitFor() == 0 }
}.getOrNull()

private fun git(root: File, vararg arguments: String): String? = runCatching {
    val process = ProcessBuilder(listOf("git") + arguments).directory(root).redirectErrorStream(true).start()
    process.outputStream.close()
    val output = process.inputStream.bufferedReader().use { it.readText() }
    output.takeIf { process.waitFor() == 0 }
}.getOrNull()
