/*
 * Encodes and decodes JsonObject by running a String-keyed map serializer over JsonElement values,
 * after first passing the decoder or encoder through the JSON-specific conversion.
 */
package json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object JsonObjectSerializer : KSerializer<JsonObject> {
    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    override fun deserialize(decoder: Decoder): JsonObject {
        decoder.asJsonDecoder()
        // The decoded map is wrapped in a new JsonObject.
        return JsonObject(MapSerializer(String.serializer(), JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        encoder.asJsonEncoder()
        // The object itself is passed where the map serializer expects a map.
        MapSerializer(String.serializer(), JsonElementSerializer).serialize(encoder, value)
    }
}
