package app.codex

import app.runtime2.TurnMessageBuilder
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import model.RateLimitSnapshot
import java.util.concurrent.ConcurrentHashMap

/**
 * What the Codex app-server's notifications update (FunctionAdapter kind 5 handles them): rate
 * limits, sign-in results, pending approvals and questions, running turns, the thread messages and
 * the chat's event flow. [onRefresh] reloads the account state. The Codex backend (SessionHolder)
 * hands it the ProcessManager's pending requests and event flow, where the server's requests land.
 */
class CodexClient(
    private val onRefresh: () -> Unit = {},
    val pendingApprovals: MutableMap<String, out Any> = ConcurrentHashMap(),
    val pendingQuestions: MutableMap<String, out Any> = ConcurrentHashMap(),
    val events: MutableSharedFlow<OpenCodeEvent> = MutableSharedFlow(extraBufferCapacity = 64),
) {
    val rateLimits = MutableStateFlow<RateLimitSnapshot?>(null)
    val loginTracker = LoginTracker()
    val eventMapper = CodexEventMapper()

    /** The running turn's id by thread id. */
    val activeTurns = ConcurrentHashMap<String, String>()
    val messageCache = CodexMessageCache()

    fun refreshState() = onRefresh()
}

sealed interface LoginResult
data object LoginSuccess : LoginResult
data class LoginFailure(val message: String?) : LoginResult

/** The sign-in that was started last and the result of each finished one, by login id. */
class LoginTracker {
    @Volatile
    var pendingLoginId: String? = null
    val results = ConcurrentHashMap<String, LoginResult>()
}

object CodexParsing {
    fun parseRateLimits(payload: JsonObject) = app.runtime2.parseRateLimits(payload)
}

/** One notification as messages (each whole, as built so far) and the chat events they give. */
class MappedNotification(val messages: List<OpenCodeMessage>, val events: List<OpenCodeEvent>)

/** Maps a thread's item notifications to messages (TurnMessageBuilder) and events; turn/completed ends the run. */
class CodexEventMapper {
    private val builder = TurnMessageBuilder()

    fun map(threadId: String, payload: JsonObject, method: String): MappedNotification {
        val messages = builder.build(threadId, payload, method).messages
        val events = messages.flatMap { message ->
            listOf<OpenCodeEvent>(OpenCodeEvent.MessageUpdated(message.info)) + message.parts.map { OpenCodeEvent.MessagePartUpdated(it) }
        } + listOfNotNull(OpenCodeEvent.SessionIdle(threadId).takeIf { method == "turn/completed" })
        return MappedNotification(messages, events)
    }

    fun finishTurn(turnId: String) = builder.finish(turnId)
}

/** Thread messages: put collects them, flush publishes the collected ones in [messages] by thread. */
class CodexMessageCache {
    private val pending = LinkedHashMap<String, LinkedHashMap<String, OpenCodeMessage>>()
    val messages = MutableStateFlow<Map<String, List<OpenCodeMessage>>>(emptyMap())

    @Synchronized
    fun put(threadId: String, message: OpenCodeMessage) {
        pending.getOrPut(threadId, ::LinkedHashMap)[message.info.id] = message
    }

    @Synchronized
    fun flush() {
        val flushed = pending.mapValues { it.value.values.toList() }
        pending.clear()
        messages.update { current ->
            current + flushed.mapValues { (thread, list) ->
                (current[thread].orEmpty().associateBy { it.info.id } + list.associateBy { it.info.id }).values.toList()
            }
        }
    }
}
