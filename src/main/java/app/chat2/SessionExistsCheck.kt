/*
 * Suspends until the repository emits a list with no session carrying this id, then returns true;
 * it never returns false.
 */
package app.chat2

import app.session.RuntimeSessionRef
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

private class SessionExistsCheck(
    private val repository: Flow<List<RuntimeSessionRef>>,
    private val sessionId: String,
) {
    suspend operator fun invoke(): Boolean {
        repository.first(SessionIdMatchCheck(sessionId)::invoke)
        return true
    }
}
