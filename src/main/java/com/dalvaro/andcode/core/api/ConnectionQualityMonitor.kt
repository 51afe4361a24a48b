/*
 * Watches how well the connection to the server carries a chat: a metered network counts as
 * constrained, a lost event stream counts as offline, and the stream's return or the first text
 * after that counts as reconnected (then good again).
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** How well the connection carries the chat, as the connection banner shows it. */
enum class ConnectionQuality { GOOD, CONSTRAINED, OFFLINE, RECONNECTED }

class ConnectionQualityMonitor(
    private val scope: CoroutineScope,
    private val awaitForeground: suspend () -> Unit,
    private val isMeteredNetwork: () -> Boolean,
    private val checkIntervalMillis: Long = 10_000L,
) {
    private val _quality = MutableStateFlow(ConnectionQuality.GOOD)
    val quality: StateFlow<ConnectionQuality> = _quality.asStateFlow()

    /** Characters of streamed text seen so far. */
    @Volatile var streamedChars = 0L
        private set

    @Volatile private var lastStreamAt = 0L
    private var job: Job? = null
    private var onReconnect: (suspend () -> Unit)? = null

    /** Starts the periodic check; [onReconnect] runs each time the connection comes back. */
    fun startMonitoring(onReconnect: suspend () -> Unit) {
        this.onReconnect = onReconnect
        if (job != null) return
        job = scope.launch {
            while (true) {
                awaitForeground()
                if (_quality.value != ConnectionQuality.OFFLINE) {
                    _quality.value = if (isMeteredNetwork()) ConnectionQuality.CONSTRAINED else ConnectionQuality.GOOD
                }
                delay(checkIntervalMillis)
            }
        }
    }

    fun stopMonitoring() {
        job?.cancel()
        job = null
    }

    /** The event stream was lost (or came back): offline, or reconnected with a resync. */
    fun reportStreamConnected(connected: Boolean) {
        if (!connected) {
            _quality.value = ConnectionQuality.OFFLINE
        } else if (_quality.value == ConnectionQuality.OFFLINE) {
            _quality.value = ConnectionQuality.RECONNECTED
            onReconnect?.let { callback -> scope.launch { callback() } }
        }
    }

    /** Records a piece of streamed text: the stream is alive. */
    fun recordStreamText(text: String) {
        streamedChars += text.length
        lastStreamAt = System.currentTimeMillis()
        if (_quality.value == ConnectionQuality.OFFLINE) reportStreamConnected(true)
    }
}
