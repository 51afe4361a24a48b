/*
 * Serialises StoredRequest2 by element index. Optional fields that hold their default values are
 * left out when encoding. When decoding, missing optional fields get those defaults back, and
 * input without kind, requestId, androidSessionId or toolName is rejected. The descriptor,
 * childSerializers, serialize and deserialize must all keep the same index order, from v at 0 to
 * createdAtMs at 8.
 */
package app.runtime2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object StoredRequestSerializer : GeneratedSerializer<StoredRequest2> {
    /**
     * The order of these elements fixes the indices used below. Fields marked optional may be
     * absent in input.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.andcode.runtime.local.ClaudePermissionBridge.StoredRequest") {
        element<Int>("v", isOptional = true)
        element<String>("kind")
        element<String>("requestId")
        element<String>("androidSessionId")
        element<String?>("claudeSessionId", isOptional = true)
        element<String>("toolName")
        element<JsonElement>("toolInput", isOptional = true)
        element<String>("permissionLabel", isOptional = true)
        element<Long>("createdAtMs", isOptional = true)
    }

    /**
     * Each entry must match the descriptor element at the same position; claudeSessionId is the
     * only nullable one, at index 4.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            Int.serializer(),
            stringSerializer,
            stringSerializer,
            stringSerializer,
            stringSerializer.nullable,
            stringSerializer,
            JsonElement.serializer(),
            stringSerializer,
            Long.serializer(),
        )
    }

    override fun serialize(encoder: Encoder, value: StoredRequest2) {
        val output = encoder.beginStructure(descriptor)
        // With encodeDefaults off, version 1 is omitted and any other version is written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.version != 1) {
            output.encodeIntElement(descriptor, 0, value.version)
        }
        output.encodeStringElement(descriptor, 1, value.kind)
        output.encodeStringElement(descriptor, 2, value.requestId)
        output.encodeStringElement(descriptor, 3, value.androidSessionId)
        // A null claudeSessionId is left out entirely rather than written as null, unless defaults
        // are encoded.
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.claudeSessionId != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.Companion.serializer(), value.claudeSessionId)
        }
        output.encodeStringElement(descriptor, 5, value.toolName)
        // An empty JSON object counts as the default here, so {} is not written but [] or a
        // non-empty object is.
        if (output.shouldEncodeElementDefault(
                descriptor,
                6
            ) || value.toolInput != JsonObject(emptyMap())
        ) {
            output.encodeSerializableElement(descriptor, 6, JsonElement.serializer(), value.toolInput)
        }
        // An empty label is omitted. On decode, an absent label becomes "" again.
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.permissionLabel != "") {
            output.encodeStringElement(descriptor, 7, value.permissionLabel)
        }
        // The comparison uses the clock at encoding time, so the timestamp is written unless it
        // equals the current millisecond.
        if (output.shouldEncodeElementDefault(
                descriptor,
                8
            ) || value.createdAtMs != System.currentTimeMillis()
        ) {
            output.encodeLongElement(descriptor, 8, value.createdAtMs)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): StoredRequest2 {
        // These starting values are the defaults used for absent optional fields. The empty
        // strings for required fields are always replaced or rejected.
        var version = 1
        // Bits follow element index: kind sets bit 1, requestId bit 2, androidSessionId bit 3,
        // toolName bit 5.
        var requiredFieldMask = 0
        var kind = ""
        var requestId = ""
        var androidSessionId = ""
        var claudeSessionId: String? = null
        var toolName = ""
        var toolInput: JsonElement? = null
        var permissionLabel = ""
        // Kept nullable so that an absent timestamp can be told apart and replaced with the
        // decode-time clock.
        var createdAtMs: Long? = null
        val input = decoder.beginStructure(descriptor)
        var complete = false
        while (!complete) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> complete = true
                0 -> version = input.decodeIntElement(descriptor, 0)
                1 -> {
                    kind = input.decodeStringElement(descriptor, 1)
                    requiredFieldMask = requiredFieldMask or (1 shl 1)
                }

                2 -> {
                    requestId = input.decodeStringElement(descriptor, 2)
                    requiredFieldMask = requiredFieldMask or (1 shl 2)
                }

                3 -> {
                    androidSessionId = input.decodeStringElement(descriptor, 3)
                    requiredFieldMask = requiredFieldMask or (1 shl 3)
                }

                // The previous value is passed in, so a repeated key overwrites it; a JSON null
                // gives null.
                4 -> claudeSessionId =
                    input.decodeNullableSerializableElement(descriptor, 4, String.Companion.serializer(), claudeSessionId)

                5 -> {
                    toolName = input.decodeStringElement(descriptor, 5)
                    requiredFieldMask = requiredFieldMask or (1 shl 5)
                }

                // Any JSON value is accepted. Only a missing key falls back to the empty object.
                6 -> toolInput = input.decodeSerializableElement(descriptor, 6, JsonElement.serializer(), toolInput)
                7 -> permissionLabel = input.decodeStringElement(descriptor, 7)
                8 -> createdAtMs = input.decodeLongElement(descriptor, 8)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        val mask1 = 1 shl 1
        val mask2 = 1 shl 2
        val mask3 = 1 shl 3
        val mask5 = 1 shl 5
        // Checks run in index order, so the first missing required field is the one reported. For
        // example, input without toolName leaves the mask at 2+4+8 = 14, and 14 and 32 is 0, so
        // the toolName check throws.
        if (requiredFieldMask and mask1 == 0) throw MissingFieldException("kind", descriptor.serialName)
        if (requiredFieldMask and mask2 == 0) throw MissingFieldException("requestId", descriptor.serialName)
        if (requiredFieldMask and mask3 == 0) throw MissingFieldException("androidSessionId", descriptor.serialName)
        if (requiredFieldMask and mask5 == 0) throw MissingFieldException("toolName", descriptor.serialName)
        // Arguments are passed by position and must follow the constructor's parameter order.
        return StoredRequest2(
            version,
            kind,
            requestId,
            androidSessionId,
            claudeSessionId,
            toolName,
            toolInput ?: JsonObject(
                emptyMap()
            ),
            permissionLabel,
            createdAtMs ?: System.currentTimeMillis()
        )
    }

    /**
     * StoredRequest2 has no type parameters, so there are no serializers for them.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
