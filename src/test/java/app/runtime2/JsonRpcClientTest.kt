/*
 * Tests JsonRpcClient against an in-memory output stream. Requests go out as lines with increasing
 * ids, and lines passed to handleLine complete the request with the same id. sendRequest suspends
 * until its answer arrives, so each request runs on Dispatchers.IO while the test waits for the
 * written line and then feeds back a result or an error.
 */
package app.runtime2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

/** The Codex app-server JSON-RPC client: a request is answered by the line with its id, an error line fails it. */
class JsonRpcClientTest {
    private val sent = ByteArrayOutputStream()
    /**
     * Both callbacks do nothing; this test uses request and response only.
     */
    private val client = JsonRpcClient(sent, { _, _ -> }, { _, _, _ -> })

    /**
     * Counts non-blank lines, one for each request written, and polls every 5 ms.
     */
    private suspend fun awaitSent(count: Int) {
        while (sent.toString().lines().count { it.isNotBlank() } < count) delay(5)
    }

    @Test fun responsesCompleteTheirRequestAndErrorsFailIt() = runBlocking {
        withTimeout(5_000) {
            // The first request gets id 1, which the answer below must carry.
            val ok = async(Dispatchers.IO) { client.sendRequest("thread/list", null) }
            awaitSent(1)
            assertTrue(sent.toString().contains("\"id\":1") && sent.toString().contains("\"method\":\"thread/list\""))
            client.handleLine("""{"jsonrpc":"2.0","id":1,"result":{"threads":3}}""")
            assertEquals("3", ok.await()["threads"]!!.jsonPrimitive.content)

            // runCatching turns the failure into a Result, so await returns the exception instead
            // of throwing it.
            val failing = async(Dispatchers.IO) { runCatching { client.sendRequest("thread/turns/list", null) } }
            awaitSent(2)
            client.handleLine("""{"jsonrpc":"2.0","id":2,"error":{"code":-32601,"message":"no such method"}}""")
            val error = failing.await().exceptionOrNull() as HistoryRpcException
            // The error code is read as a Long.
            assertEquals(-32601L, error.code)
            assertEquals("no such method", error.errorMessage)
        }
    }
}
