/*
 * Serializes ClaudeModelCatalogSnapshot as three elements: fetchedAtMillis, models and the
 * optional credentialsModifiedAtMillis. Decoding loops over element indices until DECODE_DONE and
 * records each element it sees in a bitmask. The snapshot's constructor receives that bitmask
 * together with the decoded values. Encoding writes the two required elements in order and writes
 * the third only under a condition. The models element uses the serializer at index 1 of the
 * snapshot's own childSerializers in all three places, so list handling stays consistent.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.runtime2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object ClaudeModelCatalogSnapshotSerializer : GeneratedSerializer<ClaudeModelCatalogSnapshot> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.ClaudeModelCatalogSnapshot", this, 3).apply {
        addElement("fetchedAtMillis", isOptional = false)
        addElement("models", isOptional = false)
        // Only this element may be missing from the input.
        addElement("credentialsModifiedAtMillis", isOptional = true)
    }

    /**
     * Elements 0 and 2 get fixed Long serializers, with element 2 made nullable; only element 1 is
     * taken from the snapshot's table.
     */
    override fun childSerializers(): Array<KSerializer<*>> = ClaudeModelCatalogSnapshot.childSerializers.let { addends -> arrayOf(Long.serializer(), addends[1], Long.serializer().nullable) }

    override fun deserialize(decoder: Decoder): ClaudeModelCatalogSnapshot = decoder.decodeStructure(descriptor) {
        val slots = ClaudeModelCatalogSnapshot.childSerializers
        // Each decoded element sets one bit: 1 for element 0, 2 for models, 4 for element 2. For
        // example, input with only fetchedAtMillis and models gives 3.
        var seen = 0
        var indices = 0L
        var models: List<ClaudeModelDto>? = null
        // Element 2 stays null unless the input contains it.
        var value: Long? = null
        var decoding = true
        while (decoding) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> {
                    decoding = false
                }

                0 -> {
                    indices = decodeLongElement(descriptor, 0)
                    seen = seen or 1
                }

                1 -> {
                    // The previous models value is passed in, so a repeated key is decoded against
                    // what was already read.
                    models = decodeSerializableElement(descriptor, 1, slots[1], models) as List<ClaudeModelDto>?
                    seen = seen or 2
                }

                2 -> {
                    value = decodeNullableSerializableElement(descriptor, 2, Long.serializer(), value)
                    seen = seen or 4
                }

                else -> {
                    // Any index outside the three declared elements aborts decoding.
                    throw UnknownFieldException(index)
                }
            }
        }
        return@decodeStructure ClaudeModelCatalogSnapshot(
            seen = seen,
            fetchedAtMillis = indices,
            models = models,
            credentialsModifiedAtMillis = value,
        )
    }

    override fun serialize(encoder: Encoder, value: ClaudeModelCatalogSnapshot) {
        val desc = descriptor
        val out = encoder.beginStructure(desc)
        out.encodeLongElement(desc, 0, value.fetchedAtMillis)
        out.encodeSerializableElement(desc, 1, ClaudeModelCatalogSnapshot.childSerializers[1], value.models)
        if (out.shouldEncodeElementDefault(desc, 2) || value.credentialsModifiedAtMillis != Long.MIN_VALUE) {
            out.encodeNullableSerializableElement(desc, 2, Long.serializer(), value.credentialsModifiedAtMillis)
        }
        out.endStructure(desc)
    }

    /**
     * The snapshot has no type parameters, so there is nothing to supply here.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}
