/*
 * Feeds single output lines to ModelListParser, with a predicate that treats only request id
 * init-1 as its own. It also drives ModelListFetcher from a queue of lines. reply wraps a request
 * id, a subtype and a payload in a control_response envelope. The parser yields success, empty for
 * lines it skips, or an error naming what was missing; the fetcher turns these into a models state
 * or a failed state.
 */
package app.runtime2

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** Claude Code's list_models replies read line by line (our own reply, other lines, failed replies) and the fetcher that waits for them to settle. */
class ModelListParserTest {
    private fun parse(line: String) = ModelListParser.parseModelList(line, Json) { it == "init-1" }

    private fun reply(id: String, subtype: String, payload: String) =
        """{"type":"control_response","response":{"request_id":"$id","subtype":"$subtype","response":$payload}}"""

    @Test
    fun ownReplyGivesTrimmedModelsOnceEach() {
        // " opus " trims to opus and keeps its display name, and the second opus is dropped as a
        // duplicate. sonnet has no display name, so it falls back to its value, and its
        // description trims to d. The blank value and the bare string are skipped.
        val models = """{"models":[{"value":" opus ","displayName":"Opus 4"},{"value":"opus","displayName":"again"},""" +
            """{"value":"sonnet","description":" d ","resolvedModel":"claude-sonnet-4"},{"value":" "},"x"]}"""
        assertEquals(
            ModelListSuccess(listOf(ModelOption("opus", "Opus 4"), ModelOption("sonnet", "sonnet", "d", "claude-sonnet-4"))),
            parse(reply("init-1", "success", models)),
        )
    }

    @Test
    fun otherLinesAreSkippedAndBadRepliesFail() {
        assertEquals(ModelListEmpty, parse("not json"))
        assertEquals(ModelListEmpty, parse("""{"type":"assistant"}"""))
        // list-2 is not init-1, so its models are ignored and the line counts as skipped.
        assertEquals(ModelListEmpty, parse(reply("list-2", "success", """{"models":[{"value":"opus"}]}""")))
        assertEquals(ModelListError("missing response object"), parse("""{"type":"control_response"}"""))
        assertEquals(ModelListError("control_response subtype=error"), parse(reply("init-1", "error", "{}")))
        assertEquals(ModelListError("missing models array"), parse(reply("init-1", "success", "{}")))
        assertEquals(ModelListError("models list was empty"), parse(reply("init-1", "success", """{"models":[]}""")))
    }

    // The first list seeds the fetcher; later list_models replies settle it: the sixth identical
    // list ends the wait with the seed, a changed list ends it at once with the new models.
    @Test
    fun fetcherSettlesOnTheSixthSameListOrAChangedOne() = runBlocking {
        val done = ProcessCloseOrWaitAction(ProcessBuilder("true").start(), 1)
        fun list(id: String, vararg values: String) = reply(id, "success", values.joinToString(",", """{"models":[""", "]}") { """{"value":"$it"}""" })
        fun collect(vararg lines: String): ModelListOutcome {
            val queue = ArrayDeque(lines.toList())
            // Each read takes the next queued line, then null once all lines are taken.
            return ModelListFetcher(Json).collectModelListEvents(this, { queue.removeFirstOrNull() }, {}, done)
        }
        val same = (1..6).map { list("list-$it", "opus") }.toTypedArray()
        // The noise line is skipped, init-1 seeds opus, and list-1 to list-6 repeat it, so the
        // sixth repeat settles the wait with no note.
        assertEquals(ModelsState(listOf(ModelOption("opus", "opus")), null), collect("noise", list("init-1", "opus"), *same))
        assertEquals(ModelsState(listOf(ModelOption("haiku", "haiku")), null), collect(list("init-1", "opus"), list("list-1", "haiku")))
        assertEquals(FailedState("control_response subtype=error"), collect(reply("init-1", "error", "{}")))
        assertEquals(ModelsState(listOf(ModelOption("opus", "opus")), "ended before list_models settled"), collect(list("init-1", "opus")))
    }
}
