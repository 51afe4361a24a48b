/*
 * Deletes a node through the repository, then refreshes on success or stores a described error in
 * uiState on failure; cancellation is rethrown first, so neither branch runs for it.
 */
package app.workspace

import com.dalvaro.andcode.core.api.OpenCodeFileNode
import java.util.concurrent.CancellationException
import app.runtime2.describeError
import kotlinx.coroutines.flow.update

internal suspend fun FileBrowserViewModel.deleteFile(path: String, node: OpenCodeFileNode) {
    runCatching {
        repository.deleteFile(path, node.path)
    }.onFailure { throwable ->
        // Cancellation is passed on instead of being reported
        if (throwable is CancellationException) throw throwable
    }.onSuccess {
        // setPath is called again only when the deletion happened in the directory currently
        // shown.
        if (uiState.value.path == path) {
            setPath(path)
        }
        refresh()
    }.onFailure { throwable ->
        uiState.update { 
            it.copy(error = describeError("Could not delete ${node.name}", throwable)) 
        }
    }
}
