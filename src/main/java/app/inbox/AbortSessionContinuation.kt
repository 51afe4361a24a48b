/*
 * Supplies a suspend action that aborts the request's session on whichever session repository it
 * receives.
 */
package app.inbox

import app.session.SessionRepository
/** Aborts the session of [request] on the repository it is invoked with. */
class AbortSessionContinuation(
    private val request: ModifierExtensions,
) : suspend (SessionRepository) -> Unit {

    override suspend fun invoke(repository: SessionRepository) {
        repository.abortSession(request.sessionId)
    }
}
