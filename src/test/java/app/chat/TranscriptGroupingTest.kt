/*
 * Checks how groupMessages turns a user message and its assistant reply into transcript rows. It
 * also checks how findPartsById maps an activity row back to its parts, and how summarizeParts
 * tallies a run of tool and reasoning parts. Row ids are asserted as literal strings, so their
 * format is pinned by these tests.
 */
package app.chat

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The transcript's rows as groupMessages builds them from a session's messages. */
@RunWith(RobolectricTestRunner::class)
class TranscriptGroupingTest {
    /**
     * Builds a user message with one text part whose id comes from the message id. Only the
     * timestamp differs between uses.
     */
    private fun user(id: String, at: Long) = ChatMessage(id, true, listOf(TextPart("$id-t", "hi")), createdAt = at)

    @Test
    fun turnBecomesActivityBodyErrorAndTimedFooters() {
        val messages = listOf(
            user("u1", 1_000L),
            ChatMessage(
                "a1", false,
                listOf(
                    Reasoning("r1", "thinking"),
                    ToolCall("t1", "bash", ToolState.COMPLETED),
                    TextPart("x1", "done"),
                    ErrorPart("e1", "boom"),
                    TextPart("x1", "again"),
                ),
                createdAt = 2_000L, completedAt = 4_500L,
            ),
        )
        // The reasoning and the tool call fold into one activity row named after the first part,
        // r1. The second text part reuses id x1, so its row gets a ':1' suffix to keep row ids
        // unique.
        val rows = groupMessages(messages)
        assertEquals(
            listOf("user:u1", "activity:r1", "body:x1", "error:e1", "footer:a1", "body:x1:1"),
            rows.map { it.id },
        )
        // The footer is timed from the user message, not from the first assistant message.
        assertEquals(3_500L, (rows[4] as ChatGroup.Footer).durationMs)
        // The activity row resolves to both parts it groups, in message order.
        assertEquals(listOf("r1", "t1"), findPartsById("activity:r1", messages).map { it.id })
    }

    @Test
    fun summaryCountsToolKindsAndKeepsFirstRunningCall() {
        val summary = summarizeParts(
            listOf(
                ToolCall("a", "Read", ToolState.RUNNING),
                ToolCall("b", "bash", ToolState.PENDING),
                ToolCall("c", "grep", ToolState.ERROR),
                Reasoning("r", " "),
            ),
        )
        // Read and grep both count as READ and bash as COMMAND. The grep call in ERROR state is
        // still counted.
        assertEquals(mapOf(ToolKind.READ to 2, ToolKind.COMMAND to 1), summary.toolCounts)
        // a, the only RUNNING call, is the active tool. The PENDING call b is not chosen.
        assertEquals("a", summary.activeTool?.id)
        // Reasoning whose text is only whitespace is not counted.
        assertEquals(0, summary.reasoningCount)
        // A tool call in ERROR state is enough to set hasError.
        assertEquals(true, summary.hasError)
    }
}
