/*
 * Passes the flow and the source timer's timeout to runTimed with an empty block.
 */
package app.dispatch

import app.preview.CharPredicates
import app.settings.SourceTimer
import kotlinx.coroutines.flow.Flow

suspend fun sourceTimerCoroutine(source: SourceTimer, flow: Flow<*>) {
    CharPredicates.runTimed(flow, source.timeoutMillis) {
    }
}
