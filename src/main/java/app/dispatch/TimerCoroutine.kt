/*
 * Passes the flow and the bridge's settle delay, in milliseconds, to runTimed with an empty block.
 */
package app.dispatch

import app.adb.AndroidControlBridge
import app.preview.CharPredicates
import kotlinx.coroutines.flow.Flow

suspend fun timerCoroutine(timer: AndroidControlBridge, flow: Flow<*>) {
    CharPredicates.runTimed(flow, timer.settleDelayMs) {
    }
}
