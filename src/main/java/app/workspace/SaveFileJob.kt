/*
 * Writes the edited buffer through the repository and merges the outcome back into the
 * CodeViewModel state, either as fresh content or as a counted error message.
 */
package app.workspace

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal class SaveFileJob(
    private val viewModel: CodeViewModel,
    private val target: EditTarget,
) {
    suspend fun save() {
        // State is read once before the write, so edits typed during the save are not part of this
        // request.
        val edited = viewModel.state.value
        val result = runCatching {
            viewModel.repository.writeTextFile(target.root, target.relativePath, edited.content, edited.originalContent)
        }
        // The returned text becomes both content and originalContent, so the buffer counts as
        // unmodified afterwards and stays in edit mode.
        result.onSuccess { text ->
            viewModel.state.update {
                it.copy(
                    saving = false,
                    editing = true,
                    content = text,
                    originalContent = text,
                )
            }
        }
        val e = result.exceptionOrNull()
        if (e != null) {
            // runCatching also catches cancellation, so it is rethrown here rather than shown as a
            // save error.
            if (e is CancellationException) throw e
            val message = viewModel.errorMessageFor(e)
            viewModel.state.update {
                // Incrementing the version makes each failure a distinct state value, even when
                // the message text repeats.
                it.copy(saving = false, communicationError = message, communicationErrorVersion = it.communicationErrorVersion + 1)
            }
        }
    }
}
