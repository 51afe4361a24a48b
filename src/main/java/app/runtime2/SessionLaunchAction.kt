/*
 * Starts a session after making sure it is installed, holding session.mutex for the whole sequence
 * so two launches cannot interleave install and start. An install failure is published as
 * RuntimeStartFailed and returned as a failed Result; otherwise the result of startSession is
 * returned.
 */
package app.runtime2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import runtime.RuntimeStartFailed

internal class SessionLaunchAction(
    private val session: ClaudeCodeRuntimeSession,
) {
    suspend operator fun invoke(scope: CoroutineScope) = session.mutex.withLock {
        val installResult = runCatching { session.ensureInstalled() }
        val throwable = installResult.exceptionOrNull()
        if (throwable != null) {
            // Cancellation is rethrown so that a cancelled coroutine is not recorded as a failed
            // start and still ends cancelled.
            if (throwable is CancellationException) {
                throw throwable
            }
            session.runtimeState.value =
                RuntimeStartFailed(throwable.message ?: session.strings.defaultErrorMessage())
            Result.failure(throwable)
        } else {
            session.startSession()
        }
    }
}
