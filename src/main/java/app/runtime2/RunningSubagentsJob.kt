/*
 * Returns a session's cached messages and, as a side effect, starts loading logs for subagent
 * calls that are still running. It copies messages under the cache lock. Then each running
 * invoke_subagent part with an id, a session id and a non-blank log URI gets a lazy load task.
 * putIfAbsent on pendingRequests keeps only one task per call id. Finally, assistant messages
 * without a model get the session record's model.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal suspend fun runningSubagentsJob(provider: AntigravityProvider, sessionId: String): List<OpenCodeMessage> {
    val store = provider.store
    // Copying under the lock means the iteration below does not see later cache changes.
    val messages = synchronized(store.messageCache) {
        (store.messageCache.messages[sessionId] ?: emptyList()).toList()
    }
    messages.flatMap { it.parts }
        .filter { it.tool == "invoke_subagent" && (it.state?.get("status") as? JsonPrimitive)?.contentOrNull == "running" }
        .mapNotNull {
            val callId = it.id ?: return@mapNotNull null
            val childSessionId = it.sessionId ?: return@mapNotNull null
            val logUri = (it.state?.get("subagent_log_uri") as? JsonPrimitive)?.contentOrNull?.takeIf { value -> value.isNotBlank() } ?: return@mapNotNull null
            // LAZY keeps the load from running before it is registered, so a duplicate can be
            // cancelled without ever having started.
            Triple(callId, childSessionId, store.scope.async(start = CoroutineStart.LAZY) {
                store.pollSessionParts(childSessionId, it, logUri)
            })
        }.onEach { (callId, childSessionId, task) ->
            val existing = store.pendingRequests.putIfAbsent(callId, Pair(childSessionId, task))
            if (existing != null) task.cancel() else {
                // Completion, whether normal or failed, is reported to hydrateFailure with the
                // call id and task.
                task.invokeOnCompletion { cause -> store.hydrateFailure(callId, task, cause) }
                task.start()
            }
        }
    // If there is no record or no model, the messages are returned as they are.
    val model = store.getRecord(sessionId)?.model?.let { OpenCodeModelReference("antigravity", it) } ?: return messages
    return messages.map {
        if (it.info.role != "assistant" || it.info.model != null) it
        else it.copy(info = it.info.copy(model = model))
    }
}
