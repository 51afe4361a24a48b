/*
 * Reads the JSON-lines transcript records of an Antigravity subagent and rewrites the state of the
 * subagent's tool part as it runs.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodePart
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object PartUtils {
    /** Record types that start a step of the transcript; the records between two steps are its tool results. */
    val PART_TYPES = setOf("PLANNER_RESPONSE")

    /** The value under [key] as text (a string or a number), or null when absent or not a primitive. */
    fun getStringValue(obj: JsonObject, key: String): String? =
        (obj[key] as? JsonPrimitive)?.takeIf { it !is kotlinx.serialization.json.JsonNull }?.content

    /**
     * [part] with its state's status set to [status], its child parts to [subagentParts] and, when
     * given, its output to [finalText]; other state entries stay.
     */
    fun updatePartStatus(part: OpenCodePart, status: String, subagentParts: JsonElement?, finalText: String?): OpenCodePart {
        val state = LinkedHashMap(part.state.orEmpty())
        state["status"] = JsonPrimitive(status)
        if (subagentParts != null) state["subagent_parts"] = subagentParts
        if (finalText != null) state["output"] = JsonPrimitive(finalText)
        return part.copy(state = state)
    }
}
