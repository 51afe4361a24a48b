package app.settings

import app.session.SessionRepository
import app.session.ProviderLocation
import kotlinx.coroutines.flow.update

// Removes the provider's auth; on success drops it from the connected ids and reports DISCONNECTED, otherwise shows an error.
            internal suspend fun removeProviderAuth(repository: SessionRepository, providerId: String, viewModel: ProviderAuthViewModel2) { runCatching { repository.removeProviderAuth(providerId) }.onSuccess { removed -> if (removed) { val mode = repository.activeSession(); val local = mode == ProviderLocation.LOCAL; if (local) viewModel.settingsRepository.setProviderConfig(providerId, null); val clearOpencodeResult = local && providerId == "opencode"; viewModel.uiState.update { it.copy(connectedIds = it.connectedIds - providerId, hiddenIds = if (clearOpencodeResult) it.hiddenIds else it.hiddenIds + providerId) }; viewModel.setConnectionState(ConnectionStatus.DISCONNECTED); if (clearOpencodeResult) viewModel.onConnect?.invoke() } else viewModel.uiState.update { it.copy(error = viewModel.disconnectRejectedMessage) } }.onFailure { throwable -> viewModel.uiState.update { it.copy(error = throwable.message?.takeIf { message -> message.isNotBlank() }) } } }
