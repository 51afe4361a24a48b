/*
 * A subagent run or event as the chat's bubbles show it. A SubmitEvent is a run with its prompt,
 * streamed parts, result or error; a CancelEvent is a cancelled one; an ErrorEvent a failed one.
 */
package app.chat

enum class StreamState { STARTED, FINISHED, FAILED }

/** The same state, under the name the event collector uses. */
typealias SubmitStatus = StreamState

sealed interface StoredResponse {
    val id: String
    val status: StreamState
    val dateLabel: String? get() = null
    val timeLabel: String? get() = null
    val isClickable: Boolean get() = false
}

data class SubmitEvent(
    override val id: String,
    override val status: StreamState,
    val title: String? = null,
    val description: String? = null,
    val prompt: String? = null,
    val result: String? = null,
    val error: String? = null,
    val parts: List<MessagePart> = emptyList(),
) : StoredResponse {
    override val isClickable: Boolean get() = true

    fun toolCalls(): List<ToolCall> = parts.filterIsInstance<ToolCall>()
}

data class CancelEvent(
    override val id: String,
    override val status: StreamState,
    val label: String? = null,
) : StoredResponse

/** Why a run failed, in the order of the bubble's headlines (run_error_*); OTHER shows the event's detail. */
enum class RunErrorKind { PROVIDER, NETWORK, OFFLINE, AUTH, CONTEXT, TIMEOUT, ABORTED, BUSY, CANCELLED, OTHER }

/** A failed run: its kind, the detail the OTHER kind shows, and the message. */
data class ErrorEvent(
    override val id: String,
    override val status: StreamState,
    val kind: RunErrorKind,
    val detail: String? = null,
    val message: String? = null,
) : StoredResponse

/** A subagent run or event as the chat screen hands it on (chat2 ChatEventHandler, AppModuleLambda case 25). */
typealias ChatEvent = StoredResponse
