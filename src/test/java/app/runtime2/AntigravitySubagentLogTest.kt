/*
 * Checks that reading a chat whose invoke_subagent tool part is still running makes the manager
 * load that subagent's JSONL log from the rootfs into the part, in the background. The test writes
 * the manager's stored messages and the log, reads the chat through the provider, and then polls
 * the manager itself until the part's status becomes completed. It then checks the part's output
 * and its subagent_parts, and waits for the manager's pending requests to drain.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reading an Antigravity chat loads the log of a subagent that still runs into its tool part. */
@RunWith(RobolectricTestRunner::class)
class AntigravitySubagentLogTest {
    private val dir = Files.createTempDirectory("agy-subagent").toFile()
    private val rootfs = File(dir, "rootfs")

    /**
     * The JUnit timeout is a bound on the whole test, over and above the 20 s and 5 s polls inside
     * it.
     */
    @Test(timeout = 30_000)
    fun runningSubagentPartGetsItsLogSteps() = runBlocking {
        // The part's subagent_log_uri is a file URI for /tmp/sub.jsonl, and the log is written at
        // that same path under the rootfs, so the uri is resolved inside the rootfs.
        File(dir, "antigravity-messages.json").writeText(
            """{"s1":[{"info":{"id":"m1","sessionID":"s1","role":"assistant"},"parts":[{"id":"call1","sessionID":"s1",""" +
                """"messageID":"m1","type":"tool","tool":"invoke_subagent","state":{"status":"running",""" +
                """"subagent_log_uri":"file:///tmp/sub.jsonl"}}]}]}""",
        )
        File(rootfs, "tmp").mkdirs()
        // Three log lines map to three subagent parts in order: a planner response with text and a
        // tool call, that tool's result, and a final planner response marked DONE, whose content
        // becomes the part's output.
        File(rootfs, "tmp/sub.jsonl").writeText(
            """{"type":"PLANNER_RESPONSE","step_index":0,"content":"looking","tool_calls":[{"name":"read","args":{"p":"a"}}]}""" + "\n" +
                """{"type":"TOOL_RESULT","status":"DONE","content":"file a"}""" + "\n" +
                """{"type":"PLANNER_RESPONSE","status":"DONE","content":"all done"}""" + "\n",
        )
        val manager = AntigravityManager(dir, {
            InstalledRuntime(LocalRuntimeMetadata("1", 1), ProotContext(File("/bin/false"), emptyMap()), rootfs, null, null)
        }, { "" })
        val provider = AntigravityProvider(manager)

        // The first read returns the part as stored, still running; the log is applied only later.
        val first = provider.getSessionMessages("s1").single().parts.single()
        assertEquals("running", first.state!!["status"]!!.jsonPrimitive.content)
        provider.getSessionMessages("s1")

        // Polls the manager's stored messages every 50 ms and returns the part once its status is
        // completed.
        val done = withTimeout(20_000) {
            while (true) {
                val part = manager.messages("s1").single().parts.single()
                if (part.state!!["status"] == JsonPrimitive("completed")) return@withTimeout part
                delay(50)
            }
            // The loop exits only by returning, so this line only gives the block a result type;
            // the annotation silences the warning.
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }
        assertEquals("all done", done.state!!["output"]!!.jsonPrimitive.content)
        // The children follow the log's order: text, the tool with the result's content as its
        // output, then text.
        val children = done.state!!["subagent_parts"] as JsonArray
        assertEquals(listOf("text", "tool", "text"), children.map { it.jsonObject["type"]!!.jsonPrimitive.content })
        assertEquals("file a", children[1].jsonObject["state"]!!.jsonObject["output"]!!.jsonPrimitive.content)
        // Waits until the manager has no pending requests, so the background work ends before the
        // test does.
        withTimeout(5_000) { while (manager.pendingRequests.isNotEmpty()) delay(20) }
    }
}
