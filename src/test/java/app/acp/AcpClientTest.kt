/*
 * Drives AcpClient against a scripted agent over two in-memory pipes. The test writes agent lines
 * into agentWrites, which the client reads through clientReads. It reads the client's requests
 * line by line from toAgent through agentReads. Each client call suspends until a reply with its
 * id arrives, so it runs in async on the IO dispatcher while the test reads the request and then
 * answers it. Signals and permission request ids come back through constructor callbacks into
 * thread-safe lists. The last test checks SessionUpdateMapper on its own, turning updates into
 * message-part events.
 */
package app.acp

import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.CopyOnWriteArrayList

/** The ACP client against a scripted agent on the other end of two pipes. */
class AcpClientTest {
    /**
     * Hosts the client's reader coroutine and is cancelled after each test. The SupervisorJob
     * keeps a failing child from cancelling the scope's other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val toAgent = PipedOutputStream()
    /**
     * 1 shl 16 gives each pipe a 65536-byte buffer, so a writer blocks only when that many bytes
     * are still unread.
     */
    private val agentReads = PipedInputStream(toAgent, 1 shl 16).bufferedReader()
    private val agentWrites = PipedOutputStream()
    private val clientReads = PipedInputStream(agentWrites, 1 shl 16)
    /**
     * Copy-on-write lists, because the callbacks add from the client's reader thread while the
     * test thread reads them.
     */
    private val signals = CopyOnWriteArrayList<AcpRuntimeSignal>()
    private val permissionIds = CopyOnWriteArrayList<JsonPrimitive>()
    /**
     * The first callback collects signals and the second records each permission request id. The
     * last two ignore their input or return null.
     */
    private val client = AcpClient(toAgent, { signals += it }, { id, _ -> permissionIds += id }, { _, _ -> }, { null })

    @After fun tearDown() = scope.cancel()

    /**
     * Every agent message is one newline-terminated line, and the flush hands it to the client at
     * once.
     */
    private fun agentSays(line: String) {
        agentWrites.write((line + "\n").toByteArray())
        agentWrites.flush()
    }

    /**
     * Blocks until the client has written a whole line, then parses it as a JSON object.
     */
    private fun agentHears(): JsonObject = Json.parseToJsonElement(agentReads.readLine()).jsonObject

    @Test(timeout = 30_000)
    fun promptTurnStreamsUpdatesAndAnswersRequests() = runBlocking {
        // The reader must run before any request is sent, or the replies are never routed to the
        // waiting calls.
        client.startReader(scope, clientReads)
        withTimeout(10_000) {
            // Request ids count up from 1 on this client: initialize gets 1 (checked just below)
            // and newSession gets 2, which the agent answers with id 2.
            val init = async(Dispatchers.IO) { client.initialize("1.0.4") }
            val initRequest = agentHears()
            assertEquals("initialize", initRequest["method"]!!.jsonPrimitive.content)
            assertEquals(1L, initRequest["id"]!!.jsonPrimitive.content.toLong())
            assertEquals("1.0.4", initRequest["params"]!!.jsonObject["clientInfo"]!!.jsonObject["version"]!!.jsonPrimitive.content)
            agentSays("""{"jsonrpc":"2.0","id":1,"result":{"protocolVersion":1,"agentInfo":{"name":"fake","version":"9"}}}""")
            assertEquals("fake", init.await().agentInfo!!.name)

            val session = async(Dispatchers.IO) { client.newSession("/work") }
            assertEquals("/work", agentHears()["params"]!!.jsonObject["cwd"]!!.jsonPrimitive.content)
            agentSays("""{"jsonrpc":"2.0","id":2,"result":{"sessionId":"s1"}}""")
            assertEquals("s1", session.await().sessionId)

            val prompt = async(Dispatchers.IO) { client.prompt("s1", listOf(AcpPromptBlock(text = "hi"))) }
            val promptRequest = agentHears()
            assertEquals("session/prompt", promptRequest["method"]!!.jsonPrimitive.content)
            agentSays("""{"jsonrpc":"2.0","method":"session/update","params":{"sessionId":"s1","update":{"sessionUpdate":"agent_message_chunk","content":{"type":"text","text":"Hel"}}}}""")
            // rawInput arrives as a JSON string. The last assertion expects it parsed into an
            // object whose path is "a".
            agentSays("""{"jsonrpc":"2.0","method":"session/update","params":{"sessionId":"s1","update":{"sessionUpdate":"tool_call","toolCallId":"t1","rawInput":"{\"path\":\"a\"}"}}}""")
            // The agent uses the string id "p1". It is kept as a JsonPrimitive, so the later
            // answer echoes the same string id.
            agentSays("""{"jsonrpc":"2.0","id":"p1","method":"session/request_permission","params":{"sessionId":"s1"}}""")
            // A request the client does not serve gets the JSON-RPC error -32601 back with the
            // agent's id 9.
            agentSays("""{"jsonrpc":"2.0","id":9,"method":"fs/read_text_file","params":{}}""")
            val refused = agentHears()
            assertEquals(9L, refused["id"]!!.jsonPrimitive.content.toLong())
            assertEquals(-32601, refused["error"]!!.jsonObject["code"]!!.jsonPrimitive.content.toInt())
            // Echoes the prompt request's own id element as-is, which ends the prompt call with
            // its stop reason.
            agentSays("""{"jsonrpc":"2.0","id":${promptRequest["id"]},"result":{"stopReason":"cancelled"}}""")
            assertEquals("cancelled", prompt.await().stopReason)

            // The permission callback saw exactly one id. Answering it writes a result whose
            // outcome carries the chosen option id.
            client.respondPermission(permissionIds.single(), "allow")
            val answer = agentHears()
            assertEquals(JsonPrimitive("p1"), answer["id"])
            assertEquals("allow", answer["result"]!!.jsonObject["outcome"]!!.jsonObject["optionId"]!!.jsonPrimitive.content)
        }
        // Only the message chunk and the tool call became signals, in arrival order. The tool call
        // with no status or title comes out as "pending" with an empty title.
        assertEquals(AgentMessageChunk("s1", "Hel"), signals[0])
        val tool = signals[1] as ToolCall
        assertEquals("pending" to "", tool.status to tool.title)
        assertEquals("a", tool.rawInput!!.jsonObject["path"]!!.jsonPrimitive.content)
    }

    @Test(timeout = 30_000)
    fun errorReplyAndCloseFailTheWaitingCall() = runBlocking {
        client.startReader(scope, clientReads)
        withTimeout(10_000) {
            // runCatching turns the expected failure into a Result, so await returns it instead of
            // throwing.
            val session = async(Dispatchers.IO) { runCatching { client.newSession("/x") } }
            agentHears()
            // newSession is this client's first request, so the error reply carries id 1. The
            // error's message becomes the message of the AcpRpcException.
            agentSays("""{"jsonrpc":"2.0","id":1,"error":{"code":-32000,"message":"no such dir"}}""")
            val error = session.await().exceptionOrNull()
            assertTrue(error is AcpRpcException && error.message == "no such dir")

            val waiting = async(Dispatchers.IO) { runCatching { client.initialize("1") } }
            agentHears()
            // Closing with a cause fails the still-waiting initialize with that cause's message.
            client.close(IllegalStateException("agent gone"))
            assertEquals("agent gone", waiting.await().exceptionOrNull()!!.message)
        }
        // cancelSession already throws on the closed client, so sendRequest is never reached. fail
        // runs only if neither throws.
        try {
            client.cancelSession("s1")
            client.sendRequest { "{}" }
            fail("a closed client sends no request")
        } catch (e: Exception) {
            // Every write checks the client first (SendMessageCoroutine.kt), the notification included.
            assertEquals("ACP client is closed", e.message)
        }
    }

    @Test(timeout = 30_000)
    fun theAgentClosingItsStdoutFailsTheWaitingCall() = runBlocking {
        client.startReader(scope, clientReads)
        withTimeout(10_000) {
            val waiting = async(Dispatchers.IO) { runCatching { client.initialize("1") } }
            agentHears()
            // End of stream on the client's input fails the pending call with the closed-stdout
            // message.
            agentWrites.close()
            assertEquals("ACP agent stdout closed", waiting.await().exceptionOrNull()!!.message)
        }
    }

    @Test(timeout = 30_000)
    fun mapperSplitsInterleavedTextIntoPartsAndMapsToolStatus() {
        val mapper = SessionUpdateMapper()
        // No turn is registered for the session yet, so this chunk yields no events.
        assertEquals(emptyList<OpenCodeEvent>(), mapper.process("s1", AgentMessageChunk("s1", "early")))
        // Registering a turn with message id m1 makes later updates produce parts under that id.
        mapper.turns["s1"] = AssistantTurn("m1")
        val ids =
            listOf(AgentMessageChunk("s1", "a"), AgentThoughtChunk("s1", "think"), AgentMessageChunk("s1", "b"))
                .map { (mapper.process("s1", it).single() as OpenCodeEvent.MessagePartUpdated).part }
        // Text that resumes after reasoning starts a new part with a counter suffix: "m1:text",
        // then "m1:reasoning", then "m1:text:1", which holds only "b".
        assertEquals(listOf("m1:text", "m1:reasoning", "m1:text:1"), ids.map { it.id })
        assertEquals("b", ids[2].text)
        // The first tool call records the name "Read".
        mapper.process("s1", ToolCall("s1", "t1", "Read", "pending", null, null, null))
        // This update carries only a status and an output. It keeps the recorded name, and
        // "in_progress" becomes the status "running".
        val update = mapper.process("s1", ToolCallUpdate("s1", "t1", "in_progress", null, null, JsonPrimitive("out")))
        val part = (update.single() as OpenCodeEvent.MessagePartUpdated).part
        assertEquals("Read", part.tool)
        assertEquals(JsonPrimitive("running"), part.state!!["status"])
        assertEquals(JsonPrimitive("out"), part.state!!["output"])
    }
}
