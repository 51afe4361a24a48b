/*
 * Polls up to four times: each pass reloads sessions, waits 2500 ms, then checks the current UI
 * state. Because the check follows the delay, even immediate success waits 2.5 s. A full failure
 * takes about 10 s (4 × 2500 ms), and both outcomes return normally.
 */
package app.session2

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.delay

/**
 * Reload the sessions, waiting between attempts, until the runtime catalog lists providers or
 * the attempt budget is used up.
 */
internal class ProviderPollLoop(
    private val application: AndCodeApplication,
) {
    private companion object {
        private const val MaxAttempts = 4
        private const val DelayBetweenAttempts = 2500L
    }

    suspend fun run() {
        var attempt = 0
        while (attempt < MaxAttempts) {
            application.sessionManager.reloadSessions()
            delay(DelayBetweenAttempts)
            val current =
                application.sessionManager.uiStateFlow.value
            if (current.providers.all.isNotEmpty()) return
            attempt++
        }
    }
}
