/*
 * Passes the flow and the source timer's timeout to runTimed with an empty block.
 */
package app.dispatch

import app.preview.CharPredicates
import app.settings.SourceTimer

suspend fun sourceTimerCoroutine(source: SourceTimer, flow: c4.h_2<*>) {
    CharPredicates.runTimed(flow, source.timeoutMillis) {
    }
}
