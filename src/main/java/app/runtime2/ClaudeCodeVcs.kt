/*
 * The ClaudeCodeAuth operations on the workspace's files and git state, through the provider's
 * WorkspaceFiles.
 */
package app.runtime2

import app.workspace.fileDiff
import app.workspace.fileStatus
import app.workspace.gitBranch
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo

fun ClaudeCodeAuth.vcsInfo(provider: ClaudeCodeProvider, directory: String?): OpenCodeVcsInfo =
    OpenCodeVcsInfo(branch = provider.files.gitBranch(directory))

fun ClaudeCodeAuth.vcsStatus(provider: ClaudeCodeProvider, directory: String?): List<OpenCodeFileChange> =
    provider.files.fileStatus(directory)

/** The changed files, each with its unified diff against HEAD. */
fun ClaudeCodeAuth.vcsDiff(provider: ClaudeCodeProvider, directory: String?, contextLines: Int?): List<OpenCodeFileChange> =
    provider.files.fileStatus(directory).map { change ->
        change.copy(patch = change.path?.let { provider.files.fileDiff(it, directory, contextLines ?: 3) })
    }

/** [path] is taken under [directory] (the workspace when null) unless it is absolute. */
fun ClaudeCodeAuth.listFilesAt(provider: ClaudeCodeProvider, path: String, directory: String?): List<OpenCodeFileNode> {
    val base = directory ?: "/workspace"
    val folder = when {
        path.isBlank() || path == "." -> base
        path.startsWith("/") -> path
        else -> base.trimEnd('/') + "/" + path
    }
    return provider.files.listFolder(folder)
}
