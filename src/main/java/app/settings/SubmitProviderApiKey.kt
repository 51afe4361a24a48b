/*
 * Submits an API key for the provider open in the auth dialog and turns the outcome into
 * view-model state. It first marks the dialog as submitting, then passes the provider id, key and
 * dialog inputs to the session. A true result counts as connected, a false result clears the
 * provider error, and any thrown exception goes to the auth error handler.
 */
package app.settings

import app.session.ActiveChatSession
import app.session.ProviderLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class SubmitProviderApiKey(
    private val viewModel: ProviderAuthViewModel2,
    private val dialogState: ProviderAuthDialogState,
    private val repository: ActiveChatSession,
    private val apiKey: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val providerId = dialogState.providerId
        val inputs = dialogState.inputs
        // The submitting flag is set and any earlier failure or error is cleared before the
        // possibly slow session call, so the dialog never shows a stale error while waiting.
        viewModel.uiState.update { state ->
            state.copy(
                dialogState = dialogState.copy(isSubmitting = true, failed = false, error = null),
            )
        }
        // runCatching turns any exception from the session call into the onFailure branch instead
        // of letting it escape invoke.
        runCatching { repository.setProviderApiKey(providerId, apiKey, inputs) }
            .fold(
                onSuccess = { connected ->
                    if (connected) {
                        // Only the local provider also stores the key through the view model.
                        if (repository.activeSession() == ProviderLocation.LOCAL) {
                            viewModel.settingsRepository.setProviderConfig(dialogState.providerId, apiKey)
                        }
                        viewModel.handleConnectionState(ConnectionStatus.CONNECTED)
                    } else {
                        // A call that returns false without throwing is not treated as an auth
                        // error; only the provider error is reset.
                        viewModel.setProviderError(null)
                    }
                },
                onFailure = viewModel::handleAuthError,
            )
    }
}
