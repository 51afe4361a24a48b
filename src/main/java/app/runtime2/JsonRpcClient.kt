/*
 * Speaks newline-delimited JSON-RPC 2.0: each outgoing request gets a fresh numeric id and
 * suspends on a deferred kept in pendingRequests until handleLine receives a response with the
 * same id. The caller feeds handleLine every incoming line. Incoming messages that carry a method
 * go to requestHandler when they also have an id, and to notificationHandler when they don't; the
 * caller replies through sendResponse or sendErrorResponse. All output goes through writeMessage,
 * so whole lines from concurrent senders never interleave. failPendingRequests wakes every waiting
 * sendRequest with one error.
 */
package app.runtime2

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class JsonRpcClient(
    private val output: OutputStream,
    private val notificationHandler: (method: String, params: JsonElement?) -> Unit,
    private val requestHandler: (id: JsonElement, method: String, params: JsonElement?) -> Unit,
) {
    private val json: Json = Json { ignoreUnknownKeys = true }
    private val writeMutex = Mutex()

    // Invoked for lines that cannot be parsed as a JSON object.
    private val parseFailureHandler: (Throwable) -> Unit = {}
    /**
     * getAndIncrement gives each concurrent caller a unique id, starting at 1.
     */
    private val nextId = AtomicLong(1)
    private val pendingRequests = ConcurrentHashMap<Long, CompletableDeferred<JsonObject>>()

    suspend fun sendRequest(method: String, params: JsonElement?): JsonObject {
        val id = nextId.getAndIncrement()
        val deferred = CompletableDeferred<JsonObject>()
        // The deferred is registered before the write, so a response that arrives right after the
        // write still finds it.
        pendingRequests[id] = deferred
        try {
            val message = buildJsonObject {
                put("jsonrpc", JsonPrimitive("2.0"))
                put("id", JsonPrimitive(id))
                put("method", JsonPrimitive(method))
                // Null params are sent as an empty object.
                put("params", params ?: JsonObject(emptyMap()))
            }
            writeMessage(message)
            return deferred.await()
        } finally {
            // Runs on completion, failure or cancellation alike, so no stale entry remains; a late
            // response for a removed id is then dropped by handleLine.
            pendingRequests.remove(id)
        }
    }

    fun failPendingRequests(cause: Throwable) {
        pendingRequests.values.forEach { deferred ->
            deferred.completeExceptionally(cause)
        }
        pendingRequests.clear()
    }

    fun handleLine(line: String) {
        // Blank lines are skipped. Text that is not a JSON object goes to parseFailureHandler.
        if (line.isBlank()) {
            return
        }

        runCatching { json.parseToJsonElement(line).jsonObject }
            .onSuccess { message ->
                val method = (message["method"] as? JsonPrimitive)?.content
                val id = message["id"]
                if (method != null) {
                    val params = message["params"]
                    // Any present id, even a JSON null, marks the message as a request rather than
                    // a notification.
                    if (id != null) {
                        requestHandler(id, method, params)
                    } else {
                        notificationHandler(method, params)
                    }
                    return
                }

                // A message with no method is treated as a response. Its id must read as a long,
                // so 7 maps to pending id 7. A non-numeric or unknown id drops the message
                // silently.
                val responseId = (id as? JsonPrimitive)?.let { runCatching { it.long }.getOrNull() } ?: return
                val deferred = pendingRequests[responseId] ?: return
                // onSuccess runs outside runCatching, so an error or result that is not an object
                // throws out of handleLine instead of reaching parseFailureHandler.
                val error = message["error"]?.jsonObject
                if (error != null) {
                    // A missing or non-numeric code becomes -1, and a missing message falls back
                    // to a fixed text.
                    val code = (error["code"] as? JsonPrimitive)?.let { runCatching { it.long }.getOrNull() } ?: -1L
                    val errorMessage = (error["message"] as? JsonPrimitive)?.content ?: "Codex app-server error"
                    deferred.completeExceptionally(HistoryRpcException(code = code, errorMessage = errorMessage))
                } else {
                    // A response without a result completes the request with an empty object.
                    deferred.complete(message["result"]?.jsonObject ?: JsonObject(emptyMap()))
                }
            }
            .onFailure { error -> parseFailureHandler(error) }
    }

    suspend fun sendResponse(id: JsonElement, result: JsonObject) {
        val message = buildJsonObject {
            put("jsonrpc", JsonPrimitive("2.0"))
            // The request's id is echoed back unchanged, whatever JSON type it had.
            put("id", id)
            put("result", result)
        }
        writeMessage(message)
    }

    suspend fun sendErrorResponse(message: String, id: JsonElement) {
        val errorMessage = buildJsonObject {
            put("jsonrpc", JsonPrimitive("2.0"))
            put("id", id)
            put(
                "error",
                buildJsonObject {
                    // -32601 is the JSON-RPC "Method not found" code, used here whatever the
                    // message says.
                    put("code", JsonPrimitive(-32601L))
                    put("message", JsonPrimitive(message))
                },
            )
        }
        writeMessage(errorMessage)
    }

    suspend fun writeMessage(message: JsonObject) {
        // Encoding happens outside the lock, so the mutex only guards write and flush. toByteArray
        // uses UTF-8.
        val text = json.encodeToString(JsonObject.serializer(), message) + "\n"
        val bytes = text.toByteArray()
        writeMutex.withLock {
            output.write(bytes)
            output.flush()
        }
    }
}
