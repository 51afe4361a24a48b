/*
 * Wraps a config change in a coroutine block that encodes configId and value through the client
 * and sends the result.
 */
package app.acp

import kotlinx.coroutines.CoroutineScope

class SessionCallContinuation(
    private val client: AcpClient,
    private val request: ConfigRequest,
) {

    /** Encodes the request and sends it; any failure is swallowed. */
    fun run(): suspend CoroutineScope.() -> Unit = {
        runCatching {
            client.send(client.encodeConfigOption(request.configId, request.value))
        }
    }
}
