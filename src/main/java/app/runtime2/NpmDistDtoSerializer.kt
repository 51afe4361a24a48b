/*
 * Reads and writes NpmDistDto as a structure of three elements: a required tarball string, a
 * required integrity string and an optional unpackedSize long. Decoding accepts the elements in
 * any order and rejects unknown indices. Encoding omits an unpackedSize of zero unless the format
 * asks for defaults.
 */
package app.runtime2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object NpmDistDtoSerializer : GeneratedSerializer<NpmDistDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.dalvaro.andcode.runtime.local.CodexReleaseClient.NpmDistDto",
        generatedSerializer = this,
        elementsCount = 3
    ).apply {
        addElement("tarball", isOptional = false)
        addElement("integrity", isOptional = false)
        addElement("unpackedSize", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        Long.serializer()
    )

    override fun deserialize(
        decoder: Decoder
    ): NpmDistDto {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var tarball: String? = null
        var integrity: String? = null
        // unpackedSize is optional, so it starts at 0 and stays 0 when absent from the input.
        var unpackedSize = 0L
        var decoding = true
        // Elements can arrive in any order; the loop runs until the decoder reports DECODE_DONE.
        while (decoding) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> decoding = false
                0 -> tarball = composite.decodeStringElement(descriptor, 0)
                1 -> integrity = composite.decodeStringElement(descriptor, 1)
                2 -> unpackedSize = composite.decodeLongElement(descriptor, 2)
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // A missing tarball or integrity fails with MissingFieldException naming the field and
        // this serial name.
        return NpmDistDto(
            tarball = tarball ?: throw MissingFieldException("tarball", descriptor.serialName),
            integrity = integrity ?: throw MissingFieldException("integrity", descriptor.serialName),
            unpackedSize = unpackedSize
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: NpmDistDto
    ) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.tarball)
        composite.encodeStringElement(descriptor, 1, value.integrity)
        // An unpackedSize of 0 is skipped unless the format encodes defaults (for example
        // encodeDefaults = true), so decoding that output restores 0 through the default above.
        if (
            composite.shouldEncodeElementDefault(descriptor, 2) ||
            value.unpackedSize != 0L
        ) {
            composite.encodeLongElement(
                descriptor,
                2,
                value.unpackedSize
            )
        }
        composite.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        emptyArray()
}
