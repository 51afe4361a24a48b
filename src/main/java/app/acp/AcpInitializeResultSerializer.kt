/*
 * Converts AcpInitializeResult to and from structured data field by field. Every element is
 * optional, so decoding never fails for a missing field: an empty object yields protocolVersion 1
 * with null agentInfo and agentCapabilities. Encoding writes a field only when it differs from its
 * default, or when the format asks for defaults.
 */
package app.acp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.json.JsonObjectSerializer
import kotlinx.serialization.json.JsonObject

object AcpInitializeResultSerializer : GeneratedSerializer<AcpInitializeResult> {
    /**
     * All three elements are marked optional; their positions give the indices matched in decoding
     * and encoding.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpInitializeResult", this, 3).apply {
        addElement("protocolVersion", true)
        addElement("agentInfo", true)
        addElement("agentCapabilities", true)
    }

    /**
     * The nullable wrappers let agentInfo and agentCapabilities carry JSON null as well as
     * objects.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            AcpAgentInfoSerializer.nullable,
            JsonObjectSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): AcpInitializeResult {
        // Only bit 1 is consulted, to choose between the decoded protocolVersion and the default
        // 1.
        var seen = 0
        var intElement = 0
        var agentInfo: AcpAgentInfo? = null
        var agentCapabilities: JsonObject? = null
        decoder.decodeStructure(descriptor) {
            var loop = true
            while (loop) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        intElement = decodeIntElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // An explicit null in the input decodes to null, the same result as an
                        // absent key.
                        agentInfo = decodeNullableSerializableElement(descriptor, 1, AcpAgentInfoSerializer, agentInfo)
                        seen = seen or 2
                    }
                    2 -> {
                        agentCapabilities = decodeNullableSerializableElement(descriptor, 2, JsonObjectSerializer, agentCapabilities)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // For input with protocolVersion 3, seen is 1 and the result keeps 3; for empty input seen
        // is 0 and the version becomes 1.
        return AcpInitializeResult(
            protocolVersion = if ((seen and 1) == 0) 1 else intElement,
            agentInfo = agentInfo,
            agentCapabilities = agentCapabilities,
        )
    }

    override fun serialize(encoder: Encoder, value: AcpInitializeResult) {
        encoder.encodeStructure(descriptor) {
            if (shouldEncodeElementDefault(descriptor, 0) || value.protocolVersion != 1) {
                encodeIntElement(descriptor, 0, value.protocolVersion)
            }
            // A null agentInfo is omitted by default, and decoding the absent key restores null.
            if (shouldEncodeElementDefault(descriptor, 1) || value.agentInfo != null) {
                encodeNullableSerializableElement(descriptor, 1, AcpAgentInfoSerializer, value.agentInfo)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.agentCapabilities != null) {
                encodeNullableSerializableElement(descriptor, 2, JsonObjectSerializer, value.agentCapabilities)
            }
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
