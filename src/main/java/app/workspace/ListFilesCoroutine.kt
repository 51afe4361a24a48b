/*
 * Loads the entries of a directory, sorts them with directories first and then by name, and writes
 * them to uiState. Results and errors are applied only while the request is still the latest and
 * its path is still shown.
 */
package app.workspace

import java.util.concurrent.CancellationException
import app.runtime2.describeError
import kotlinx.coroutines.flow.update

internal suspend fun FileBrowserViewModel.listFiles(requestPath: String, operationId: Long) {
    runCatching {
        repository.listFiles(requestPath, ".")
    }.onFailure { throwable ->
        // Cancellation is passed on instead of being reported
        if (throwable is CancellationException) throw throwable
    }.onSuccess { entries ->
        val sorted = entries.sortedWith(DirectoryFirstComparator().thenBy { it.name })
        uiState.update {
            // A stale reply is dropped: a request with id 3 that finishes after pathRequestId
            // becomes 4 leaves the state unchanged.
            if (operationId == pathRequestId && it.path == requestPath) it.copy(items = sorted, loading = false) else it
        }
    }.onFailure { throwable ->
        uiState.update {
            if (operationId == pathRequestId && it.path == requestPath) {
                it.copy(loading = false, error = describeError("OpenCode workspace operation failed", throwable))
            } else {
                it
            }
        }
    }
}
