/*
 * What the stall check reads off a fetched transcript: whether the last assistant turn ended with a
 * provider error, whether it finished without the run being told (a missed completion), or which
 * tool it is still running.
 */
package app.chat.diagnostics

import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

data class TranscriptSummary(
    val hasProviderError: Boolean = false,
    val providerErrorMessage: String? = null,
    val completionMissed: Boolean = false,
    val runningToolName: String? = null,
)

/**
 * Looks only at the last message, and only when it is the assistant's: a non-abort error is a
 * provider error, a completed time a missed completion; otherwise the last running tool is named.
 */
fun analyzeTranscript(messages: List<OpenCodeMessage>): TranscriptSummary {
    val last = messages.lastOrNull() ?: return TranscriptSummary()
    if (last.info.role == "user") return TranscriptSummary()
    val error = last.info.error
    if (error != null && !error.isAbort()) {
        return TranscriptSummary(hasProviderError = true, providerErrorMessage = error.message ?: error.name)
    }
    if (error != null || last.info.time.completed != null) return TranscriptSummary(completionMissed = true)
    val running = last.parts.lastOrNull { part ->
        part.type == "tool" && (part.state?.get("status") as? JsonPrimitive)?.contentOrNull == "running"
    }
    return TranscriptSummary(runningToolName = running?.tool)
}
