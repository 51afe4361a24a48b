package app.chat.mapping

import app.chat.MessageItem
import app.chat.TextPart
import app.chat.ToolCall
import app.chat.ToolState
import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How a fetched transcript replaces the shown one, and which server parts the transcript shows. */
class MessageMappingTest {
    private fun user(id: String, text: String) = MessageItem(id, true, listOf(TextPart("$id-t", text)))
    private fun reply(id: String, text: String, streaming: Boolean = false) =
        MessageItem(id, false, listOf(TextPart("$id-t", text)), isStreaming = streaming)

    @Test
    fun fetchedMessagesWinAndUnsentOnesStay() {
        val fetched = listOf(user("s1", "fix it"), reply("a1", "done"))
        val shown = listOf(
            user("local-1", "fix it"), // echoed by the server as s1
            reply("old", "dropped"), // gone from the server
            user("q1", "queued"), // a draft waiting for the run
            user("st1", "steered"), // sent while the run was going
            reply("live", "still streaming", streaming = true),
        )
        val merged = mergeMessages(fetched, shown, queuedTexts = setOf("queued"), steeredIds = setOf("st1"))
        assertEquals(listOf("s1", "a1", "q1", "st1", "live"), merged.map { it.id })
    }

    @Test
    fun toolPartsCarryTheirStateAndStepMarksAreHidden() {
        val state = mapOf(
            "status" to JsonPrimitive("running"),
            "input" to JsonObject(mapOf("description" to JsonPrimitive("List files"))),
        )
        val tool = toMessagePart(OpenCodePart(id = "p1", type = "tool", tool = "bash", state = state), "m1") as ToolCall
        assertEquals(ToolState.RUNNING, tool.state)
        assertEquals("List files", tool.subtitle)
        assertNull(toMessagePart(OpenCodePart(id = "p2", type = "step-start"), "m1"))
    }
}
