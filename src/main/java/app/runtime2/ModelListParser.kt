/*
 * Parses one line of stream-json CLI output into a model-list result, and holds fixed CLI argument
 * and option lists. Lines that are not control responses, or that answer another request, give
 * ModelListEmpty so they can be skipped. A control response that is ours but malformed,
 * unsuccessful or empty gives ModelListError.
 */
package app.runtime2

import app.ui2.buildJson
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object ModelListParser {
    val modelAliases = listOf(
        "fable",
        "opus",
        "sonnet",
        "haiku",
    )

    /** Known `--effort` values. */
    val effortLevels = listOf("low", "medium", "high", "xhigh", "max")

    /** Fixed CLI arguments for a stream-json session. */
    val cliFlags = listOf(
        "--print",
        "--input-format",
        "stream-json",
        "--output-format",
        "stream-json",
        "--verbose",
        "--no-session-persistence",
        "--strict-mcp-config",
        "--settings",
        """{"disableAllHooks":true}""",
    )

    /** [cliFlags] as the model list's CLI run takes them (ClaudeCodeConstants.defaultArgs). */
    val defaultArgs: List<String> get() = cliFlags

    init {
        buildJson { }
    }

    /**
     * Blank, unparseable or non-object input, and any type other than control_response, all return
     * ModelListEmpty rather than an error. The request_id goes to isOwnRequest, and only matching
     * responses are parsed further.
     */
    fun parseModelList(line: String, json: Json, isOwnRequest: (String?) -> Any?): SessionUsage {
        if (line.isBlank()) return ModelListEmpty
        val objEl2 = try {
            json.parseToJsonElement(line) as? JsonObject
        } catch (t: Throwable) {
            null
        } ?: return ModelListEmpty
        val objEl3 = objEl2
        if (stringField(objEl3, "type") != "control_response") return ModelListEmpty
        
        val resp = objEl3.get("response") as? JsonObject ?: return ModelListError("missing response object")
        val isMine = isOwnRequest(stringField(resp, "request_id"))
        if (isMine != true) return ModelListEmpty
        val subtype = stringField(resp, "subtype")
        if (subtype != "success") return ModelListError("control_response subtype=$subtype")
        
        val payload = resp.get("response") as? JsonObject ?: return ModelListError("missing response payload")
        val modelsArray = payload.get("models") as? JsonArray ?: return ModelListError("missing models array")
        
        // Values are trimmed before the duplicate check, and the linked set keeps first-seen
        // order. For example, values "opus", " opus " and "sonnet" give two options: opus, then
        // sonnet.
        val seen = linkedSetOf<String>()
        val options = modelsArray.mapNotNull { elem ->
            val obj = elem as? JsonObject ?: return@mapNotNull null
            val value = stringField(obj, "value")?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            if (!seen.add(value)) return@mapNotNull null
            ModelOption(
                value = value,
                displayName = stringField(obj, "displayName")?.trim()?.takeIf { it.isNotEmpty() } ?: value,
                description = stringField(obj, "description")?.trim()?.takeIf { it.isNotEmpty() },
                resolvedModel = stringField(obj, "resolvedModel")?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
        return if (options.isEmpty()) ModelListError("models list was empty") else ModelListSuccess(options)
    }

    /**
     * Returns null when the key is absent, holds an object or array, or is JSON null.
     */
    fun stringField(obj: JsonObject, key: String): String? =
        (obj.get(key) as? JsonPrimitive)?.contentOrNull
}
