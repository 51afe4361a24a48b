/*
 * Starts provider OAuth, stores the returned authorization in the dialog state, and for the "auto"
 * method polls for completion. A failure from authorizeProvider goes to handleAuthError and ends
 * the call. Polling calls completeProviderOAuth without a code every three seconds until it
 * returns true or six minutes pass.
 */
package app.settings

import app.session.SessionRepository
import app.session.ProviderLocation
import android.util.Log
import kotlinx.coroutines.flow.update

internal suspend fun beginOAuth(state: ProviderAuthDialogState, method: Int, viewModel: ProviderAuthViewModel2, repository: SessionRepository) {
        Log.w("SettingsVM", "beginProviderOAuth: provider=${state.providerId} method=$method")
        viewModel.uiState.update { it.copy(providerState = state.copy(isSubmitting = true, failed = false, error = null)) }
        val authorization = runCatching { repository.authorizeProvider(state.providerId, method, state.inputs) }.getOrElse {
            Log.e("SettingsVM", "authorizeProvider FAILED: ${it.message}", it)
            viewModel.handleAuthError(it); return
        }
        // Only the part before any query or fragment is logged, so "a/b?x=1#y" is logged as "a/b".
        val urlDisplay = authorization.url.substringBefore('?').substringBefore('#')
        Log.w("SettingsVM", "authorizeProvider OK: method=${authorization.method} url=$urlDisplay")
        // For a local session, the trimmed provider id is removed from the saved provider ids. A
        // blank id leaves them untouched.
        if (repository.activeSession() == ProviderLocation.LOCAL) {
            val providerId = state.providerId.trim()
            if (providerId.isNotEmpty()) {
                val store = viewModel.settingsRepository
                store.saveProviderIds(store.providerIds() - providerId)
            }
        }
        viewModel.uiState.update {
            it.copy(
                providerState = state.copy(authorization = authorization, isSubmitting = authorization.method == "auto", failed = false, error = null),
                notice = null,
                error = null,
            )
        }
        if (authorization.method == "auto") {
            // Poll completeProviderOAuth every 3s for up to 6 minutes.
            val deadline = System.currentTimeMillis() + 6 * 60 * 1000L
            var completed = false
            var attempt = 0
            while (!completed && System.currentTimeMillis() < deadline) {
                attempt++
                val result = runCatching { repository.completeProviderOAuth(state.providerId, method, null) }
                // A thrown exception counts as not completed, so polling continues until the
                // deadline.
                completed = result.getOrDefault(false)
                Log.w("SettingsVM", "completeProviderOAuth attempt=$attempt completed=$completed error=${result.exceptionOrNull()?.message}")
                if (!completed) kotlinx.coroutines.delay(3_000)
            }
            Log.w("SettingsVM", "OAuth polling finished: completed=$completed")
            // If the deadline passes, a provider error with no message is set.
            if (completed) viewModel.setConnectionState(ConnectionStatus.CONNECTED) else viewModel.setProviderError(null)
        }
    }
