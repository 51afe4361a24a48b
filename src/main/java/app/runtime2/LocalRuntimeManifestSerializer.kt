/*
 * A hand-written kotlinx.serialization serializer for LocalRuntimeManifest with six required
 * fields. The fields keep one fixed index order, shared by the descriptor, childSerializers,
 * deserialize and serialize. Decoding loops over element indexes in whatever order the format
 * delivers them and records each field it sees as a bit in a mask. It then hands that mask to the
 * constructor. Encoding always writes all six fields in index order.
 */
package app.runtime2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object LocalRuntimeManifestSerializer : GeneratedSerializer<LocalRuntimeManifest> {
    /**
     * The serial name and element order define the format. Index n here must match case n in
     * deserialize and the n-th write in serialize.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dalvaro.andcode.runtime.local.LocalRuntimeManifest", this, 6).apply {
            addElement("schemaVersion", false)
            addElement("runtimeVersion", false)
            addElement("openCodeVersion", false)
            addElement("alpineVersion", false)
            addElement("port", false)
            addElement("architectures", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            LocalRuntimeManifest.serializers[5]
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(
        decoder: Decoder
    ): LocalRuntimeManifest {
        val compositeDecoder = decoder.beginStructure(descriptor)
        val serializers = LocalRuntimeManifest.serializers
        // Each field sets its own bit: schemaVersion 1, runtimeVersion 2, openCodeVersion 4,
        // alpineVersion 8, port 16, architectures 32. So a document with all six fields gives 63,
        // and one missing only port gives 47.
        var seen = 0
        var schemaVersion = 0
        var port = 0
        var runtimeVersion: String? = null
        var openCodeVersion: String? = null
        var alpineVersion: String? = null
        var architectures: Map<String, String>? = null
        var reading = true

        while (reading) {
            // decodeElementIndex returns -1 when the structure has no more elements, which ends
            // the loop.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> {
                    reading = false
                }

                0 -> {
                    schemaVersion = compositeDecoder.decodeIntElement(descriptor, 0)
                    seen = seen or 1
                }

                1 -> {
                    runtimeVersion = compositeDecoder.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }

                2 -> {
                    openCodeVersion = compositeDecoder.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }

                3 -> {
                    alpineVersion = compositeDecoder.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }

                4 -> {
                    port = compositeDecoder.decodeIntElement(descriptor, 4)
                    seen = seen or 16
                }

                5 -> {
                    architectures = compositeDecoder.decodeSerializableElement(
                        descriptor,
                        5,
                        serializers[5] as KSerializer<Map<String, String>>,
                        architectures
                    )
                    seen = seen or 32
                }

                else -> {
                    // Any index outside 0 to 5 stops decoding with UnknownFieldException.
                    throw UnknownFieldException(index)
                }
            }
        }

        compositeDecoder.endStructure(descriptor)
        // The mask goes in first, ahead of the fields in index order. Fields that were never seen
        // arrive as 0 or null.
        return LocalRuntimeManifest(
            seen,
            schemaVersion,
            runtimeVersion,
            openCodeVersion,
            alpineVersion,
            port,
            architectures
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: LocalRuntimeManifest) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeIntElement(descriptor, 0, value.schemaVersion)
        compositeEncoder.encodeStringElement(descriptor, 1, value.runtimeVersion)
        compositeEncoder.encodeStringElement(descriptor, 2, value.openCodeVersion)
        compositeEncoder.encodeStringElement(descriptor, 3, value.alpineVersion)
        compositeEncoder.encodeIntElement(descriptor, 4, value.port)
        compositeEncoder.encodeSerializableElement(
            descriptor, 5, LocalRuntimeManifest.serializers[5] as KSerializer<Map<String, String>>, value.architectures
        )
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * The manifest has no type parameters, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
