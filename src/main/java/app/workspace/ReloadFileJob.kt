/*
 * Leaves the editor and drops its edits: reads the file again from its root and shows that text.
 * When the read fails, the editor comes back as it was when it was closed, with the reason.
 */
package app.workspace

import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

internal class ReloadFileJob(
    private val viewModel: CodeViewModel,
    private val target: EditTarget,
    private val previous: CodeUiState,
) {
    suspend fun run() {
        val result = runCatching { viewModel.repository.readFile(target.relativePath, target.root).content }
        result.onSuccess { text ->
            viewModel.state.update {
                it.copy(content = text, originalContent = text, savedContent = text, editing = false, closed = false, error = null)
            }
        }
        val e = result.exceptionOrNull() ?: return
        if (e is CancellationException) throw e
        val message = viewModel.errorMessageFor(e)
        viewModel.state.value = previous.copy(error = message)
    }
}
