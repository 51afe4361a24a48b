package app.runtime2

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** Claude Code's list_models replies read line by line: our own reply, other lines, failed replies. */
class ModelListParserTest {
    private fun parse(line: String) = ModelListParser.parseModelList(line, Json) { it == "init-1" }

    private fun reply(id: String, subtype: String, payload: String) =
        """{"type":"control_response","response":{"request_id":"$id","subtype":"$subtype","response":$payload}}"""

    @Test
    fun ownReplyGivesTrimmedModelsOnceEach() {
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
        assertEquals(ModelListEmpty, parse(reply("list-2", "success", """{"models":[{"value":"opus"}]}""")))
        assertEquals(ModelListError("missing response object"), parse("""{"type":"control_response"}"""))
        assertEquals(ModelListError("control_response subtype=error"), parse(reply("init-1", "error", "{}")))
        assertEquals(ModelListError("missing models array"), parse(reply("init-1", "success", "{}")))
        assertEquals(ModelListError("models list was empty"), parse(reply("init-1", "success", """{"models":[]}""")))
    }
}
