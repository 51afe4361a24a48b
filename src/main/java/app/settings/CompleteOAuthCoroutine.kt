/*
 * Finishes OAuth with the user's trimmed code after marking the dialog as submitting. A true
 * result sets CONNECTED, false sets a provider error, and a thrown exception goes to
 * handleAuthError.
 */
package app.settings

import app.session.SessionRepository
import kotlinx.coroutines.flow.update

internal suspend fun completeOAuth(state: ProviderAuthDialogState, method: Int, code: String, viewModel: ProviderAuthViewModel2, repository: SessionRepository) {
        viewModel.uiState.update { it.copy(providerState = state.copy(isSubmitting = true, failed = false, error = null)) }
        val completed = runCatching { repository.completeProviderOAuth(state.providerId, method, code.trim()) }
        completed.onSuccess { if (it) viewModel.setConnectionState(ConnectionStatus.CONNECTED) else viewModel.setProviderError(null) }.onFailure { viewModel.handleAuthError(it) }
    }
