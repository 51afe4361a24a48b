/*
 * Tests the Antigravity ACP client against a scripted agent over in-memory pipes, and the
 * Antigravity session store in temporary directories. The client writes JSON-RPC lines into
 * toAgent, which the test reads as the agent from agentReads. The test writes the agent's lines
 * into agentWrites, which the client reads from clientReads. The turn test plays the agent's side
 * of one prompt step by step: initialize, session/new, three config options, the prompt, a
 * streamed chunk and a permission request. The other tests drive AntigravityProvider over
 * AntigravityManager and check what is written to the workspace and what survives a reload.
 */
package app.runtime2

import app.permission.PermissionReply
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.core.api.PromptRequest
import java.util.Base64
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Antigravity chat turns: the session multiplexer against a scripted agent, and the session store. */
@RunWith(RobolectricTestRunner::class)
class AntigravityAcpTurnTest {
    private val toAgent = PipedOutputStream()
    /**
     * 1 shl 16 gives 65536-byte pipe buffers, far above PipedInputStream's 1024-byte default, so a
     * long JSON line does not leave its writer waiting on the reader.
     */
    private val agentReads = PipedInputStream(toAgent, 1 shl 16).bufferedReader()
    private val agentWrites = PipedOutputStream()
    private val clientReads = PipedInputStream(agentWrites, 1 shl 16)
    private val events = CopyOnWriteArrayList<OpenCodeEvent>()
    /**
     * Read by the transport through its lambda and cleared by its close callback.
     */
    private var alive = true
    /**
     * Every event the client emits goes into events, a thread-safe list, because the turn runs on
     * an IO thread while the test reads the list from its own thread.
     */
    private val acp = AcpClient({ AntigravityAcpTransport(clientReads, toAgent, { alive }) { alive = false } }, { events += it })

    private fun agentSays(line: String) {
        agentWrites.write((line + "\n").toByteArray())
        agentWrites.flush()
    }

    /** Reads the client's next request and answers it with [result]; returns the request. */
    private fun answer(method: String, result: String): JsonObject {
        // Blocks until the client writes its next line. The reply echoes the request's id element
        // verbatim, so a numeric or a string id comes back in the same form.
        val request = Json.parseToJsonElement(agentReads.readLine()).jsonObject
        assertEquals(method, request["method"]!!.jsonPrimitive.content)
        agentSays("""{"jsonrpc":"2.0","id":${request["id"]},"result":$result}""")
        return request
    }

    @Test(timeout = 30_000)
    fun turnRunsOverOneConnectionAndAsksPermission() = runBlocking {
        withTimeout(20_000) {
            // The prompt runs on Dispatchers.IO because it waits on the pipes while the
            // runBlocking thread plays the agent.
            val turn = async(Dispatchers.IO) {
                acp.runPrompt("app1", "/workspace", null, "hi", emptyList(), "flash-low", null, PermissionMode.DEFAULT)
            }
            answer("initialize", "{}")
            answer("session/new", """{"sessionId":"acp1"}""")
            // Three set_config_option requests must arrive in order, and each one's params are
            // kept for the checks below.
            val configs = (1..3).map { answer("session/set_config_option", "{}")["params"]!!.jsonObject }
            assertEquals(listOf("mode", "model", "thought_level"), configs.map { it["configId"]!!.jsonPrimitive.content })
            // "flash-low" is split into the model "flash" and the thought level "low"; the mode
            // option's value is not checked.
            assertEquals(listOf("flash", "low"), configs.drop(1).map { it["value"]!!.jsonPrimitive.content })
            // The prompt request is read but left unanswered, so the turn stays open until the
            // reply that echoes its id further down.
            val prompt = Json.parseToJsonElement(agentReads.readLine()).jsonObject
            agentSays("""{"jsonrpc":"2.0","method":"session/update","params":{"sessionId":"acp1","update":{"sessionUpdate":"agent_message_chunk","content":{"type":"text","text":"Hello"}}}}""")
            agentSays("""{"jsonrpc":"2.0","id":"p1","method":"session/request_permission","params":{"sessionId":"acp1","toolCall":{"title":"Run ls"},"options":[{"optionId":"once","name":"Allow","kind":"allow_once"},{"optionId":"ever","name":"Always","kind":"allow_always"}]}}""")
            // Polls because the permission event is delivered on the client's reading side,
            // asynchronously to this thread.
            while (events.none { it is OpenCodeEvent.PermissionAsked }) kotlinx.coroutines.delay(10)
            val asked = events.filterIsInstance<OpenCodeEvent.PermissionAsked>().single().request
            assertEquals("app1" to "Run ls", asked.sessionId to asked.action)

            // ALWAYS must select the option whose kind is allow_always, here with optionId "ever".
            assertTrue(acp.replyPermission("p1", PermissionReply.ALWAYS, false))
            val reply = Json.parseToJsonElement(agentReads.readLine()).jsonObject
            assertEquals("ever", reply["result"]!!.jsonObject["outcome"]!!.jsonObject["optionId"]!!.jsonPrimitive.content)
            // A second reply to the same request id returns false.
            assertFalse(acp.replyPermission("p1", PermissionReply.ONCE, false))

            agentSays("""{"jsonrpc":"2.0","id":${prompt["id"]},"result":{"stopReason":"end_turn"}}""")
            val result = turn.await()
            // finalText is the text from the streamed agent_message_chunk, and acpSessionId is the
            // agent's session id, not the app's.
            assertEquals("acp1" to "Hello", result.acpSessionId to result.finalText)
            assertFalse(result.cancelled)
        }
        // Exactly one message part is emitted, carrying the app's session id app1 rather than the
        // agent's acp1.
        val part = events.filterIsInstance<OpenCodeEvent.MessagePartUpdated>().single().part
        assertEquals("app1", part.sessionId)
    }

    @Test
    fun aLongPromptAndAFileGoThroughTheWorkspaceAndTheUserTurnStaysWhenTheAgentCannotStart() = runBlocking {
        val dir = Files.createTempDirectory("agy").toFile()
        val store = AntigravityManager(dir, { null }, { "" })
        val id = AntigravityProvider(store).createSession(null, "/workspace/app").id
        // 100_001 characters, which the test name says goes through the workspace as a file
        // instead of inline.
        val text = "a".repeat(100_001)
        val notes = PromptAttachment("my notes.txt", "text/plain", "data:text/plain;base64," + Base64.getEncoder().encodeToString("hello".toByteArray()))
        // With these manager arguments, sendPrompt ends in IllegalStateException, yet by then it
        // has already written the prompt and the attachment and stored the user turn.
        val failure = runCatching { AntigravityProvider(store).sendPrompt(id, PromptRequest(text, attachments = listOf(notes))) }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
        // Replaces every character outside letters, digits, dot, underscore and hyphen with "_",
        // matching the directory names the provider writes under.
        val safe = id.replace(Regex("[^A-Za-z0-9._-]"), "_")
        assertEquals(text, File(dir, "workspace/.andcode-prompts/$safe").listFiles()!!.single().readText())
        // The attachment lands in a per-session folder, then 0, as 0-my_notes.txt, with its space
        // made "_", holding the decoded base64 content "hello".
        assertEquals("hello", File(dir, "workspace/.andcode-attachments/$safe/0/0-my_notes.txt").readText())
        // The stored user turn keeps its text part first and its file part second, even though the
        // agent never ran.
        assertEquals(listOf("text", "file"), store.messages(id).single().parts.map { it.type })
        dir.deleteRecursively()
        // runBlocking must return Unit, because JUnit requires test methods that return void.
        Unit
    }

    @Test
    fun sessionsArePersistedRenamedAndDeleted() = runBlocking {
        val dir = Files.createTempDirectory("agy").toFile()
        val provider = AntigravityProvider(AntigravityManager(dir, { null }, { "" }))
        val created = provider.createSession(null, "/workspace/app")
        provider.renameSession(created.id, "Fix the build")

        // A new provider over a new manager on the same directory must read back what the first
        // one persisted.
        val reloaded = AntigravityProvider(AntigravityManager(dir, { null }, { "" }))
        assertEquals(listOf("Fix the build"), reloaded.listSessions("/workspace/app").map { it.title })
        // The project is named after the workspace path's last segment, "app" for /workspace/app.
        assertEquals(listOf("app"), reloaded.listProjects().map { it.name })
        assertFalse(reloaded.health().ok)

        assertTrue(reloaded.deleteSession(created.id))
        // Checked through yet another manager, so the deletion must have reached disk.
        assertTrue(AntigravityManager(dir, { null }, { "" }).records.isEmpty())
        dir.deleteRecursively()
        Unit
    }
}
