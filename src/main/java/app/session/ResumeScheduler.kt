/*
 * Resumes chat sessions whose latest turn ended in a failure that resumeLatestTransientFailure
 * reports. publish starts one coroutine per session, which loops through planning, waiting,
 * rechecking and sending. planResume reads the messages, updates the attempt count and returns
 * either Ready with the next delay or Stop with an Outcome. runResumeAttempt waits and skips busy
 * sessions, and resumeRecordAndSend confirms the same failure is still the latest before it counts
 * the attempt and sends the resume prompt. Attempt counts, in-flight sessions and the last error
 * keys are shared under one lock, and the fallback gets the failure once the delays run out.
 */
package app.session

import app.session.ActiveChatSession
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val RESUME_PROMPT_TEXT =
    "The previous turn was interrupted when the provider connection dropped mid-response. Continue the task from the last completed step; do not repeat work that already finished."

/**
 * Schedules automatic "continue" prompts for sessions whose latest turn stopped on a transient
 * failure. Each attempt waits the entry of [delaysMillis] for the current attempt count; once the
 * list runs out, the failure is handed to [fallbackPublish].
 */
class TransportResumeScheduler(
    private val scope: CoroutineScope,
    val delaysMillis: List<Long>,
    private val isBusy: (String) -> Boolean,
    private val fallbackPublish: (ActiveChatSession, String, ResumeFailure) -> Unit,
) {
    private val lock = Any()
    /**
     * Resume prompts sent per session since the count was last cleared; it is used as the index
     * into delaysMillis, and a missing entry means 0.
     */
    private val attempts = LinkedHashMap<String, Int>()
    /**
     * Sessions with a running resume coroutine; add returning false keeps a second loop from
     * starting for the same session.
     */
    private val scheduled = LinkedHashSet<String>()
    /**
     * Last error key seen per session, so trackFailure can tell a new error from a repeat.
     */
    private val lastResumedByError = LinkedHashMap<String, String>()

    /**
     * Requests a scheduled resume for [sessionId]. Sessions that are already being resumed are
     * left alone; [event] supplies the details published when no resume is possible.
     */
    fun publish(provider: ActiveChatSession, sessionId: String, event: ResumeFailure) {
        // With no delays configured nothing is scheduled, and fallbackPublish is not called
        // either.
        if (sessionId.isBlank() || delaysMillis.isEmpty()) return
        val canSchedule = synchronized(lock) { scheduled.add(sessionId) }
        if (!canSchedule) return

        scope.launch {
            try {
                var outcome = runResumeAttempt(provider, sessionId)
                var nextFailure: ResumeTransientError? = null
                // A failed send is retried with the failure it tried to resume.
                while (outcome is Retry) {
                    nextFailure = outcome.failure
                    outcome = runResumeAttempt(provider, sessionId)
                }
                // Resolved ends quietly. Exhausted reports the exhausted failure if there is one,
                // else the last failure whose send failed, else the event's own details;
                // alreadyLogged always comes from the event.
                if (outcome is Exhausted) {
                    val exhaustedFailure = outcome.failure
                    if (exhaustedFailure != null) nextFailure = exhaustedFailure
                    fallbackPublish(
                        provider,
                        sessionId,
                        ResumeFailure(
                            nextFailure?.errorMessage ?: event.message,
                            nextFailure?.errorName ?: event.name,
                            event.alreadyLogged,
                        ),
                    )
                }
            } finally {
                // Runs on cancellation and on exceptions too, so a later publish can schedule this
                // session again.
                synchronized(lock) {
                    scheduled.remove(sessionId)
                }
            }
        }
    }

    private suspend fun runResumeAttempt(provider: ActiveChatSession, sessionId: String): Outcome {
        val planned = planResume(provider, sessionId)
        // Any plan that is not Ready is cast to Stop, and its outcome is returned without waiting.
        val ready = planned as? Ready ?: return (planned as Stop).outcome
        delay(ready.delayMillis)
        // Checked after the delay: a busy session counts as Resolved and nothing is sent.
        if (isBusy(sessionId)) return Resolved
        return resumeRecordAndSend(provider, sessionId, ready.plan)
    }

    fun resumeAttemptCount(sessionId: String): Int = synchronized(lock) {
        attempts[sessionId] ?: 0
    }

    private suspend fun recentMessages(
        provider: ActiveChatSession,
        sessionId: String,
    ): List<OpenCodeMessage>? {
        val result = runCatching { provider.messages(sessionId) }
        val error = result.exceptionOrNull()
        // Cancellation is rethrown so the coroutine stops; any other failure becomes null, which
        // callers treat as unreadable messages.
        if (error is CancellationException) throw error
        return result.getOrNull()
    }

    /**
     * Matching uses the exact text, so only prompts that this class sent count as resume prompts.
     */
    private fun isResumePrompt(message: OpenCodeMessage): Boolean =
        message.parts.any { it.type == "text" && it.text == RESUME_PROMPT_TEXT }

    private suspend fun planResume(provider: ActiveChatSession, sessionId: String): Planned {
        // Unreadable messages give Exhausted(null), so publish falls back to the last failed send
        // or the event's details.
        val messages = recentMessages(provider, sessionId) ?: return Stop(Exhausted(null))
        val failure = resumeLatestTransientFailure(messages)
        if (failure == null) {
            trackNoFailure(sessionId, messages)
        } else {
            trackFailure(messages, sessionId, failure)
        }
        // Example: with delaysMillis [1000, 5000] and 2 recorded attempts, getOrNull(2) is null
        // and the plan is Exhausted; with 1 attempt it waits 5000 ms.
        val retryDelay = if (failure != null) delaysMillis.getOrNull(resumeAttemptCount(sessionId)) else null
        return when {
            failure == null -> Stop(Resolved)
            retryDelay == null -> Stop(Exhausted(failure))
            else -> Ready(failure, retryDelay)
        }
    }

    private fun trackFailure(messages: List<OpenCodeMessage>, sessionId: String, failure: ResumeTransientError) {
        val isNewError = synchronized(lock) {
            // put returns the previous key, so this is true when the session's recorded key
            // differs or is absent.
            lastResumedByError.put(sessionId, failure.errorKey) != failure.errorKey
        }
        val lastUserMessage = messages.lastOrNull { it.info.role == "user" }
        // A new error after a user message other than the resume prompt starts a fresh count.
        if (isNewError && lastUserMessage != null && !isResumePrompt(lastUserMessage)) {
            synchronized(lock) {
                attempts.remove(sessionId)
            }
        }
    }

    private fun trackNoFailure(sessionId: String, messages: List<OpenCodeMessage>) {
        // An empty message list leaves the count unchanged.
        val lastMessage = messages.lastOrNull() ?: return
        // Keep the count only while the resume prompt is still the latest message.
        if (lastMessage.info.role != "user" || !isResumePrompt(lastMessage)) {
            synchronized(lock) {
                attempts.remove(sessionId)
            }
        }
    }

    /**
     * Does the same reading and bookkeeping as planResume but picks no delay, so calling it can
     * also clear attempt counts.
     */
    suspend fun currentFailure(provider: ActiveChatSession, sessionId: String): ResumeTransientError? {
        val messages = recentMessages(provider, sessionId) ?: return null
        val failure = resumeLatestTransientFailure(messages)
        if (failure == null) {
            trackNoFailure(sessionId, messages)
        } else {
            trackFailure(messages, sessionId, failure)
        }
        return failure
    }

    private suspend fun resumeRecordAndSend(
        provider: ActiveChatSession,
        sessionId: String,
        plan: ResumeTransientError,
    ): Outcome {
        // Messages are read again after the delay because the conversation may have changed while
        // waiting.
        val messages = recentMessages(provider, sessionId) ?: return Exhausted(plan)
        val latest = resumeLatestTransientFailure(messages)
        if (latest == null) {
            trackNoFailure(sessionId, messages)
        }
        // Only resume when the planned failure is still the latest one.
        if (latest == null || latest.errorKey != plan.errorKey) return Resolved
        synchronized(lock) {
            // The attempt is counted before sending, so a failed send still uses up one delay
            // entry on the next loop.
            attempts[sessionId] = (attempts[sessionId] ?: 0) + 1
        }
        // Retry makes publish plan again at once, and the new delay reflects the increased count.
        return if (sendContinuePrompt(provider, sessionId, latest)) Resolved else Retry(latest)
    }

    private suspend fun sendContinuePrompt(
        provider: ActiveChatSession,
        sessionId: String,
        failure: ResumeTransientError,
    ): Boolean {
        val result = runCatching {
            provider.sendPrompt(
                sessionId,
                PromptRequest(RESUME_PROMPT_TEXT, failure.providerId, failure.modelId, failure.agent),
            )
        }
        val error = result.exceptionOrNull()
        // Only a call that throws nothing counts as sent; cancellation is rethrown rather than
        // reported as a failed send.
        if (error is CancellationException) throw error
        return error == null
    }
}

/** The scheduler under the name SessionMonitor builds it by. */
typealias ResumeScheduler = TransportResumeScheduler
