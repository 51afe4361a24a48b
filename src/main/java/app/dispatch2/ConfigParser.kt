package app.dispatch2

import kotlinx.serialization.json.Json

/** Parses an actions file into [ProjectAction]s of one [ActionSource]. */
internal object ConfigParser {
    private val json = Json

    /** No file (null or blank text) gives no actions; text that does not decode is [Malformed]. */
    fun parse(content: String?, source: ActionSource): ParseResult {
        if (content.isNullOrBlank()) return Parsed(emptyList())
        val file = try {
            json.decodeFromString(ActionsFileSerializer, content)
        } catch (e: IllegalArgumentException) {
            return Malformed(e.message ?: e.toString())
        }
        return Parsed(file.actions.map { ProjectAction(it.label, it.command, it.confirm, it.interactive, source) })
    }
}
