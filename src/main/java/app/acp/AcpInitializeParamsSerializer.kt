/*
 * Converts AcpInitializeParams to and from structured data field by field. Decoding reads elements
 * by index into local variables and records which ones arrived in a bitmask. It then builds the
 * object, using defaults for absent optional fields. Encoding omits fields equal to their defaults
 * unless the format asks for defaults.
 */
package app.acp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.UnknownFieldException

object AcpInitializeParamsSerializer : GeneratedSerializer<AcpInitializeParams> {
    /**
     * Element order fixes the indices used below; the true flags mark protocolVersion and
     * clientCapabilities optional, while clientInfo is required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpInitializeParams", this, 3).apply {
        addElement("protocolVersion", true)
        addElement("clientCapabilities", true)
        addElement("clientInfo", false)
    }

    /**
     * Serializers are listed in the same index order as the descriptor elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            AcpClientCapabilitiesSerializer,
            AcpClientInfoSerializer,
        )

    override fun deserialize(decoder: Decoder): AcpInitializeParams {
        // Bit 1 marks protocolVersion as present, bit 2 clientCapabilities and bit 4 clientInfo.
        var seen = 0
        var intElement = 0
        var clientCapabilities: AcpClientCapabilities? = null
        var clientInfo: AcpClientInfo? = null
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
                        clientCapabilities = decodeSerializableElement(descriptor, 1, AcpClientCapabilitiesSerializer, clientCapabilities)
                        seen = seen or 2
                    }
                    2 -> {
                        clientInfo = decodeSerializableElement(descriptor, 2, AcpClientInfoSerializer, clientInfo)
                        seen = seen or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Input lacking clientInfo, such as an object holding only protocolVersion 2, leaves seen
        // at 1, so seen and 4 is 0 and decoding fails.
        if (4 != (seen and 4)) throwMissingFieldException(seen, 4, descriptor)
        // An absent protocolVersion becomes 1 rather than the placeholder 0, and absent
        // capabilities become a fresh default instance.
        return AcpInitializeParams(
            protocolVersion = if ((seen and 1) == 0) 1 else intElement,
            clientCapabilities = clientCapabilities ?: AcpClientCapabilities(),
            clientInfo = clientInfo!!,
        )
    }

    override fun serialize(encoder: Encoder, value: AcpInitializeParams) {
        encoder.encodeStructure(descriptor) {
            // With default settings a protocolVersion of 1 is left out, and decoding reads it back
            // as 1.
            if (shouldEncodeElementDefault(descriptor, 0) || value.protocolVersion != 1) {
                encodeIntElement(descriptor, 0, value.protocolVersion)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.clientCapabilities != AcpClientCapabilities()) {
                encodeSerializableElement(descriptor, 1, AcpClientCapabilitiesSerializer, value.clientCapabilities)
            }
            // clientInfo has no default, so it is always written.
            encodeSerializableElement(descriptor, 2, AcpClientInfoSerializer, value.clientInfo)
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
