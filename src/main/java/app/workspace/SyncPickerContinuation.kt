/*
 * Lists a path's subdirectories on the IO dispatcher, then publishes them to the picker state.
 */
package app.workspace

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun syncPicker(repository: ConnectionViewModel, path: String) {
    val directories = withContext(Dispatchers.IO) {
        listSubdirs(repository, path)
    }
    // A result for a path the picker has already left is dropped.
    repository.pickerState.update { current ->
        if (current.path == path) current.copy(directories = directories, isLoading = false) else current
    }
}
