/*
 * Checks whether the first fetched message ended in a retryable connection error and, if so, packs
 * its ids, model, agent and error text into a TransientError; retryDelays gives three growing
 * retry waits.
 */
package app.session

import app.chat.ErrorClassifier
import app.chat.ErrorKind
import com.dalvaro.andcode.core.api.OpenCodeMessage

/**
 * Pure helpers for retry delays and transient-error classification over fetched messages.
 */
internal object TransientErrorMapper {
    /** Delays before each retry attempt, in milliseconds. */
    val retryDelays: List<Long> = listOf(3000L, 10000L, 30000L)

    /**
     * Returns the transient connection error carried by the first message, or null if it has none.
     */
    fun findTransientError(messages: List<OpenCodeMessage>): TransientError? {
        val message = messages.firstOrNull() ?: return null
        val error = message.info.error
        // Falls back to the error name, so an error with only a name can still be classified.
        val errorMessage = error?.message ?: error?.name
        val model = message.info.effectiveModel
        // User messages and aborts never qualify.
        val retryable = message.info.role != "user" &&
            error != null &&
            !error.isAbort() &&
            errorMessage != null &&
            ErrorClassifier.classify(errorMessage) == ErrorKind.TRANSIENT_CONNECTION
        if (!retryable) return null
        // Blank provider or model ids become null.
        return TransientError(
            messageId = message.info.id,
            providerId = model?.providerId?.takeIf { it.isNotBlank() },
            modelId = model?.modelId?.takeIf { it.isNotBlank() },
            agent = message.info.agent,
            errorMessage = error.message,
            errorName = error.name,
        )
    }
}

/** The transient failure the latest of [messages] (oldest first) ended with, or null. */
internal fun resumeLatestTransientFailure(messages: List<OpenCodeMessage>): ResumeTransientError? =
    TransientErrorMapper.findTransientError(listOfNotNull(messages.lastOrNull()))

/** The resume delays SessionMonitor uses unless it is given others. */
val DEFAULT_TRANSPORT_RESUME_DELAYS_MILLIS: List<Long> get() = TransientErrorMapper.retryDelays
