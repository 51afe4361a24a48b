/*
 * Suspends until the mutex is locked with input as owner, then returns true.
 */
package app.runtime2

import kotlinx.coroutines.sync.Mutex

internal class AwaitFlagAction(
    private val client: Mutex,
    private val input: Any?,
) {
    suspend fun run(): Boolean {
        client.lock(input)
        return true
    }
}
