/*
 * Passes the flow and the session timer's timeout to runTimed with an empty block.
 */
package app.dispatch

import app.preview.CharPredicates
import app.scheduling.SessionTimer
import kotlinx.coroutines.flow.Flow

suspend fun sessionTimerCoroutine(session: SessionTimer, flow: Flow<*>) {
    CharPredicates.runTimed(flow, session.timeoutMillis) {
    }
}
