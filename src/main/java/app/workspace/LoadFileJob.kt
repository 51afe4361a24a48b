/*
 * Opens the viewer's file: reads it through the session's backend, relative to the workspace, and
 * shows its text; a binary file or a failed read leaves the viewer empty with the reason.
 */
package app.workspace

import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal class LoadFileJob(private val viewModel: CodeViewModel) {
    suspend fun run() {
        val result = runCatching {
            val file = viewModel.repository.readFile(viewModel.uiState.value.path, viewModel.workspacePath)
            if (file.type == "binary") throw FileEditException(FileEditFailure.Binary, "${file.type} file")
            file.content
        }
        result.onSuccess { text ->
            viewModel.state.update { it.copy(loading = false, content = text, savedContent = text, originalContent = text, error = null) }
        }
        val e = result.exceptionOrNull() ?: return
        if (e is CancellationException) throw e
        val message = viewModel.errorMessageFor(e)
        viewModel.state.update { it.copy(loading = false, error = message) }
    }
}
