/*
 * Turns a model-list JSON response into a catalog with a single OpenAI provider whose models are
 * keyed by id. Each entry in "data" must be an object with a string id, and other entries are
 * skipped. The fast tier comes from serviceTiers, or failing that from a "fast" string in
 * additionalSpeedTiers.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object OpenAiModelCatalog {
    private val fastServiceTiers = setOf("priority", "fast")

    fun buildProviderCatalog(
        modelListResult: JsonObject,
        connected: Boolean,
    ): ProviderCatalog {
        // A missing or non-array "data" gives an empty model map.
        val items = modelListResult["data"] as? JsonArray ?: JsonArray(emptyList())
        // When ids repeat, toMap keeps the last model.
        val models = items.mapNotNull model@{ item ->
            val jsonObject = item as? JsonObject ?: return@model null
            val id = jsonObject.readString("id") ?: return@model null
            // The first tier named Fast in any case, or with id priority or fast, wins; for
            // example [{id:"flex"},{id:"priority",description:"d"}] gives ("priority","d").
            val fastTier = (jsonObject["serviceTiers"] as? JsonArray)?.firstNotNullOfOrNull tier@{ tier ->
                val obj = tier as? JsonObject ?: return@tier null
                val tierId = obj.readString("id") ?: return@tier null
                if (obj.readString("name")?.equals("Fast", ignoreCase = true) == true ||
                    tierId in fastServiceTiers
                ) tierId to obj.readString("description") else null
            } ?: (jsonObject["additionalSpeedTiers"] as? JsonArray)
                ?.firstNotNullOfOrNull { tier ->
                    if ((tier as? JsonPrimitive)?.contentOrNull == "fast") "fast" to null else null
                }
            id to OpenCodeModel(
                id = id,
                providerId = "openai",
                name = jsonObject.readString("displayName") ?: id,
                speedTierId = fastTier?.first,
                speedTierDescription = fastTier?.second,
                speedTierDefault = fastTier != null && jsonObject.readString("defaultServiceTier") == fastTier.first,
                reasoningEfforts = (jsonObject["supportedReasoningEfforts"] as? JsonArray)
                    ?.mapNotNull { effort ->
                        val value = (effort as? JsonObject)?.readString("reasoningEffort")
                        // Blank or missing efforts are dropped, and each kept effort maps to
                        // itself as a JSON string.
                        value?.takeIf { it.isNotBlank() }?.let { it to JsonPrimitive(it) }
                    }?.toMap() ?: emptyMap(),
                defaultReasoningEffort = jsonObject.readString("defaultReasoningEffort")
                    ?.takeIf { it.isNotBlank() },
                defaultServiceTier = jsonObject.readString("defaultServiceTier")
                    ?.takeIf { it.isNotBlank() },
            )
        }.toMap()
        return ProviderCatalog(
            all = listOf(OpenCodeProvider("openai", "OpenAI (Codex)", models)),
            connected = if (connected) listOf("openai") else emptyList(),
        )
    }

    /**
     * Returns null for a missing key, a non-primitive value or JSON null.
     */
    private fun JsonObject.readString(name: String): String? =
        this[name]?.let { value -> (value as? JsonPrimitive)?.contentOrNull }
}
