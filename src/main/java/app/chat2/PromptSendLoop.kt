/*
 * Repeats a streaming send until the collector stops asking for a restart. Each pass collects a
 * SendBlock channel flow into a SessionCollector; the Response and RetryState it receives are
 * shared across passes. After each pass the buffered text becomes the final transcript and the
 * attempt count is updated. Between passes the loop waits briefly, clears the error and resends
 * the accumulated text.
 */
package app.chat2

import android.content.Context
import app.chat.ChatViewModel
import app.chat.ui.ComposeUtils
import app.sessions.SessionCollector
import app.stream.Repository
import app.stream.Response
import app.stream.RetryState
import app.stream.SendBlock
import app.stream.SendResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import java.util.UUID

/**
 * Collects the stream of [repository] into [promptSink] and starts it again, after a short delay,
 * as long as the collector reports [SendResult.RESTART].
 */
class PromptSendLoop(
    private val repository: Repository,
    private val context: Context,
    private val promptSink: ChatViewModel,
) {

    suspend fun run() {
        val fullText = Response()
        val retryState = RetryState()
        val requestId = UUID.randomUUID().toString()
        try {
            while (true) {
                retryState.succeeded = false
                retryState.pending = true
                // A fresh holder starts as RESTART, so the loop repeats unless the collector sets
                // another kind.
                val resultHolder = ResultHolder(SendResult.RESTART)
                // Uses the first configured locale's tag, or en-US when that tag is absent or
                // blank.
                val locale = context.resources.configuration.locales[0]?.toLanguageTag()
                    ?.takeIf { it.isNotBlank() }
                    ?: "en-US"
                channelFlow(SendBlock(repository, locale))
                    .collect(SessionCollector(promptSink, retryState, fullText, resultHolder))

                // Flush pending buffered chunk into the final transcript once the stream ends.
                fullText.text = ComposeUtils.joinPathSegment(fullText.text, fullText.pending)
                fullText.pending = ""
                fullText.final = fullText.text
                fullText.partial = ""
                fullText.error = null
                if (retryState.pending) {
                    // If the collector left pending set, a failed pass adds one attempt (for
                    // example, 2 becomes 3), and a successful pass resets the count to 0.
                    retryState.attempts = if (retryState.succeeded) 0 else retryState.attempts + 1
                    retryState.succeeded = false
                    retryState.pending = false
                }
                if (resultHolder.kind != SendResult.RESTART) break
                delay(RESTART_DELAY_MS)
                promptSink.clearError()
                if (fullText.text.isNotBlank()) {
                    promptSink.sendPrompt(fullText.text)
                }
            }
        } finally {
            // Runs whether the loop ends by break, by exception or by cancellation.
            promptSink.clearPendingState()
        }
    }

    private companion object {
        private const val RESTART_DELAY_MS = 200L
    }
}
