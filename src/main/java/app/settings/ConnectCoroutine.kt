/*
 * Passes providerId to repository.b and suspends until that call returns.
 */
package app.settings

import androidx.compose.material3.SnackbarHostState

private suspend fun connectCoroutine(repository: SnackbarHostState, providerId: String) {
    repository.showSnackbar(providerId)
}
