/*
 * Returns the git diff (changed files) for a path as a Result, rethrowing cancellation instead of wrapping
 * it.
 */
package app.workspace

import com.dalvaro.andcode.core.api.OpenCodeFileChange
import java.util.concurrent.CancellationException

internal suspend fun FileBrowserViewModel.gitDiff(path: String): Result<List<OpenCodeFileChange>> {
    return runCatching { repository.vcsDiff(path, "git", null) }
        .onFailure { if (it is CancellationException) throw it }
}
