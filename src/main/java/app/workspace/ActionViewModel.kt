package app.workspace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

data class ActionUiState(val isSubmitting: Boolean = false, val error: String? = null)

/** A form whose submit runs [onAction] with the chosen index and text (FunctionAdapter kind 22). */
class ActionViewModel(val onAction: (suspend (Int, String) -> Unit)?) : ViewModel() {
    val uiState = MutableStateFlow(ActionUiState())
}

/** Runs [action] for the submitted index and text, then ends the submission (with its error, if any). */
class ActionTask(
    private val action: suspend (Int, String) -> Unit,
    private val index: Int,
    private val text: String,
    private val viewModel: ActionViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val error = runCatching { action(index, text) }.exceptionOrNull()
        viewModel.uiState.update { it.copy(isSubmitting = false, error = error?.message) }
    }
}
