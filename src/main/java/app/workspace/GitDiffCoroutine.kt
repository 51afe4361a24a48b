/*
 * Returns the git diff lines for a path as a Result, rethrowing cancellation instead of wrapping
 * it.
 */
package app.workspace

import java.util.concurrent.CancellationException

internal suspend fun FileBrowserViewModel.gitDiff(path: String): Result<List<String>> {
    return runCatching { repository.vcsDiff(path, "git", null) }
        .onFailure { if (it is CancellationException) throw it }
}
