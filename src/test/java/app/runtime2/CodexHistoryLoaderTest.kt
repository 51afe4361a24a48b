/*
 * Checks that CodexHistoryLoader falls back to reading the whole thread when the paged call fails
 * with JSON-RPC code -32601. It maps the thread's turn items to user and assistant messages and
 * stores them in a file-backed HistoryCache. A second load of the same session then reads nothing
 * more.
 */
package app.runtime2

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

/** Codex history backfill: a server without the paged method is read from the whole thread, once. */
class CodexHistoryLoaderTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun backfillsFromTheThreadWhenPagingIsMissing() = runBlocking {
        val file = File(folder.root, "codex-history.json")
        var threadReads = 0
        // One turn, started at 100 and completed at 105, holds a user message, an agent reply and
        // a command still marked inProgress.
        val thread = Json.parseToJsonElement(
            """{"thread":{"turns":[{"id":"t1","startedAt":100,"completedAt":105,"items":[
              {"type":"userMessage","id":"u1","content":[{"type":"text","text":"list files"}]},
              {"type":"agentMessage","id":"a1","text":"Here they are"},
              {"type":"commandExecution","id":"c1","command":"ls","cwd":"/w","status":"inProgress"}]}]}}""",
        ).jsonObject
        // The paging function always throws method-not-found, and the thread reader counts its
        // calls so that the cache can be checked.
        val loader = CodexHistoryLoader(
            HistoryCache(file), { false },
            { throw HistoryRpcException(-32601, "Method not found") },
            { threadReads++; thread },
        )

        val messages = loader.withSessionLock("s1").toList()
        assertEquals(listOf("user", "assistant"), messages.map { it.info.role })
        assertEquals("list files", messages[0].parts.single().text)
        val (text, tool) = messages[1].parts
        assertEquals("Here they are", text.text)
        // A command still running in stored history is shown as failed, not as in progress.
        assertEquals(JsonPrimitive("error"), tool.state!!["status"])
        // Turn times are multiplied by 1000, so startedAt 100 becomes created 100_000 and
        // completedAt 105 becomes completed 105_000.
        assertEquals(100_000L, messages[1].info.time.created)
        assertEquals(105_000L, messages[1].info.time.completed)

        // A second load of s1 must come from the cache: threadReads stays at 1.
        loader.withSessionLock("s1")
        assertEquals(1, threadReads)
        // A fresh HistoryCache on the same file returns equal messages, which shows the result was
        // written to disk.
        assertEquals(messages, HistoryCache(file).get("s1"))
    }
}
