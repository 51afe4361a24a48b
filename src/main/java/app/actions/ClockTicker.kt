/*
 * Runs as a coroutine body that keeps a Compose long state set to the current wall-clock time in
 * milliseconds.
 */
package app.actions

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ClockTicker(private val stateHolder: MutableLongState) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(coroutineScope: CoroutineScope) {
    // Publishes the current time once a second until the coroutine is cancelled
    while (true) {
      this.stateHolder.longValue = System.currentTimeMillis()
      delay(1000L)
    }
  }
}
