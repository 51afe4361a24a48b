/*
 * Handles a stream error by storing its message in the owner's state, or a default string when the
 * message is null or blank. It then waits a doubling delay and always returns true, so the flow
 * retries.
 */
package app.session

import app.session.SessionMonitor
import kotlinx.coroutines.delay
import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// The backoff doubles at most this many times.
private const val LIMIT_DOUBLINGS = 4

class SessionMonitorErrors(private val owner: SessionMonitor) {
  @Suppress("UNUSED_PARAMETER")
  suspend operator fun invoke(collector: FlowCollector<OpenCodeEvent>, e: Throwable, attempt: Long): Boolean {
    val retryDelay = owner.minDelayMillis
    owner.streamState.update { state ->
      state.copy(streamError = e.message?.takeIf { it.isNotBlank() } ?: owner.strings.defaultStreamError())
    }
    if (retryDelay > 0) {
      // With minDelayMillis 500 and attempt 2 the wait is 500 × 4 = 2000 ms; from attempt 4 on the
      // factor stays at 16, and maxDelayMillis caps the result.
      delay(minOf(retryDelay * (1L shl minOf(attempt.toInt(), LIMIT_DOUBLINGS)), owner.maxDelayMillis))
    }
    return true
  }
}
