/*
 * Passes the flow and the bridge's settle delay, in milliseconds, to runTimed with an empty block.
 */
package app.dispatch

import app.adb.AndroidControlBridge
import app.preview.CharPredicates

suspend fun timerCoroutine(timer: AndroidControlBridge, flow: c4.h_2<*>) {
    CharPredicates.runTimed(flow, timer.settleDelayMs) {
    }
}
