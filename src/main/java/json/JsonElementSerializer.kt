/*
 * Encodes any JsonElement by dispatching on its runtime subclass to the primitive, object or array
 * serializer, while decoding hands the whole job to the JSON decoder's decodeJsonElement. The
 * object and array serializers call back into this one for their members, so nested trees are
 * walked recursively.
 */
package json

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [JsonElement] class.
 *
 * [JsonElement] is a sealed class with three possible implementations (subclasses):
 * [JsonObject], [JsonArray] and [JsonPrimitive], so the sufficient way is to match object
 * against particular classes and serialize it with the same mechanism.
 */
public object JsonElementSerializer : KSerializer<JsonElement> {

    @OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor("kotlinx.serialization.json.JsonElement", PolymorphicKind.SEALED)

    override fun deserialize(decoder: Decoder): JsonElement {
        return decoder.asJsonDecoder().decodeJsonElement()
    }

    override fun serialize(encoder: Encoder, value: JsonElement) {
        encoder.asJsonEncoder()
        // Each branch re-enters the encoder with the subclass serializer, so an object's values
        // come back here one at a time.
        when(value) {
            is JsonPrimitive -> encoder.encodeSerializableValue(JsonPrimitiveSerializer, value)
            is JsonObject -> encoder.encodeSerializableValue(JsonObjectSerializer, value)
            is JsonArray -> encoder.encodeSerializableValue(JsonArraySerializer, value)
        }
    }
}
