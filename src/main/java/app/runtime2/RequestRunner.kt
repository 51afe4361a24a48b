/*
 * Sends one request string with its key through the JSON-RPC client, discarding the result and any
 * thrown exception.
 */
package app.runtime2

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

internal class RequestRunner(private val service: JsonRpcClient, private val request: String, private val key: JsonElement) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Failures of the call are swallowed.
        runCatching { service.sendErrorResponse(request, key) }
    }
}
