/*
 * Archives or deletes one session on one repository, wrapping any thrown exception in a failed
 * Result instead of propagating it.
 */
package app.chat2

import app.session.SessionRepository
internal class RunSessionAction(
    private val mode: SessionAction,
    private val service: SessionRepository,
    private val sessionId: String,
) {
    suspend operator fun invoke(): Result<Boolean> = runCatching {
        when (mode) {
            SessionAction.ARCHIVE -> {
                // An archive that does not throw reports true.
                service.archiveSession(sessionId); true
            }
            SessionAction.DELETE -> {
                service.deleteSession(sessionId)
                // Delete returns no value of its own, so a delete that does not throw reports
                // true.
                true
            }
        }
    }
}
