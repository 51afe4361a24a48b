/*
 * Passes providerId to repository.b and suspends until that call returns.
 */
package app.settings

import P.f5_2

private suspend fun connectCoroutine(repository: f5_2, providerId: String) {
    repository.b(providerId)
}
