/*
 * Text helpers of the V2 decoders: a response body read as JSON with its `data` envelope removed.
 */
package support

import com.dalvaro.andcode.core.api.OpenCodeV2ApiClient
import com.dalvaro.andcode.core.api.unwrapData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object Strings {
    internal fun toJsonElement(client: OpenCodeV2ApiClient, body: String, json: Json): JsonElement =
        unwrapData(json.parseToJsonElement(body))
}
