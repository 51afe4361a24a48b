/*
 * Reloads the owner's cache on the IO dispatcher, suspending the caller until it finishes.
 */
package app.runtime2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AsyncReloadTask(
    private val owner: AntigravityManager,
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            owner.reloadCache()
        }
    }
}
