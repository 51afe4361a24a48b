/*
 * Encodes and decodes JsonArray as a list of JsonElement values, each going through the element
 * serializer, after the JSON-specific conversion of the decoder or encoder.
 */
package json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [JsonArray] class.
 */
public object JsonArraySerializer : KSerializer<JsonArray> {
    override val descriptor: SerialDescriptor = JsonArrayDescriptor

    override fun deserialize(decoder: Decoder): JsonArray {
        decoder.asJsonDecoder()
        // The decoded list is wrapped in a new JsonArray.
        return JsonArray(ListSerializer(JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        encoder.asJsonEncoder()
        ListSerializer(JsonElementSerializer).serialize(encoder, value)
    }
}
