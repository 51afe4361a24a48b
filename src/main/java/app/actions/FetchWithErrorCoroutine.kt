/*
 * Calls loadModels once and discards any exception it throws.
 */
package app.actions

class FetchWithErrorCoroutine(private val service: AccountService) {
    suspend fun run() {
        runCatching { service.loadModels() }
    }
}
