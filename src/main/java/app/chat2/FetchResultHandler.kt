/*
 * Runs the runner on the input and routes the outcome. Exit code 0 sends the server path to
 * onSuccess and then calls onComplete. Any other code writes an error message into resultState and
 * sets loading to false.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import app.runtime2.GitCloneResult
import kotlinx.coroutines.CoroutineScope

class FetchResultHandler(
    private val runner: suspend (String) -> GitCloneResult,
    private val input: String,
    private val onSuccess: (String) -> Unit,
    private val onComplete: () -> Unit,
    private val errorFormat: String,
    private val resultState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = runner(input)
        if (result.exitCode == 0) {
            onSuccess(result.serverPath)
            onComplete()
        } else {
            // Uses the last non-blank output line, so output "Cloning...\nfatal: not found\n"
            // gives "fatal: not found". Empty or all-blank output falls back to errorFormat filled
            // with the exit code.
            val errorMessage = result.output.lineSequence().filter { it.isNotBlank() }.lastOrNull()
                ?: String.format(errorFormat, result.exitCode)
            resultState.value = errorMessage
            loadingState.value = false
        }
    }
}
