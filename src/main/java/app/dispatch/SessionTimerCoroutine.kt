/*
 * Passes the flow and the session timer's timeout to runTimed with an empty block.
 */
package app.dispatch

import app.preview.CharPredicates
import app.scheduling.SessionTimer

suspend fun sessionTimerCoroutine(session: SessionTimer, flow: c4.h_2<*>) {
    CharPredicates.runTimed(flow, session.timeoutMillis) {
    }
}
