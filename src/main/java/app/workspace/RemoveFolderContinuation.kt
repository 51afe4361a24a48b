/*
 * Runs scanFolders for the folder on the IO dispatcher, and on success drops the server path and
 * reloads profiles. Either way the path leaves the selected set, and only a failed run adds it to
 * failed.
 */
package app.workspace

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.io.File

suspend fun removeFolder(repository: ConnectionViewModel, path: String, file: File) {
    val success = withContext(Dispatchers.IO) { scanFolders(repository, file) }
    if (success) {
        repository.removeServerPath(path)
        repository.reloadProfiles()
    }
    repository.pendingChanges.update { current ->
        WorkspaceFolderActions(
            selected = current.selected - path,
            failed = if (success) current.failed else current.failed + path,
        )
    }
}

/** Deletes the folder with all it holds; false when it is not a folder or a part stays. */
internal fun scanFolders(repository: ConnectionViewModel, folder: File): Boolean =
    folder.isDirectory && folder.deleteRecursively()
