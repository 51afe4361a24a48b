/*
 * A server's event stream that keeps itself open: when the source ends or fails it is opened
 * again after a pause, and whether it is connected (with why not) can be watched.
 */
package app.events

import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow

class EventStream(
    private val source: () -> Flow<OpenCodeEvent>,
    private val retryDelayMillis: Long = 3_000L,
) {
    private val _disconnectReason = MutableStateFlow<String?>("Event stream not connected yet")

    /** Why the stream is down, or null while it delivers events. */
    val disconnectReason: StateFlow<String?> = _disconnectReason.asStateFlow()

    /** The events of the source, across reconnections, until the collector stops. */
    val events: Flow<OpenCodeEvent> = flow {
        while (true) {
            try {
                source().collect { event ->
                    _disconnectReason.value = null
                    emit(event)
                }
                _disconnectReason.value = "Event stream closed by the server"
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _disconnectReason.value = e.message?.takeIf { it.isNotBlank() } ?: "Event stream failed"
            }
            delay(retryDelayMillis)
        }
    }
}
