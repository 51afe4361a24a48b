/*
 * Serializer for a model-info object with four string fields: two required and two nullable.
 * Decoding takes fields in whatever order the decoder reports them. It sets one bit for each field
 * it sees and passes that mask to the constructor along with the values. Encoding always writes
 * the two required strings. It writes each nullable one only when k(descriptor) is true or the
 * value is non-null.
 */
package app.runtime2

import app.drag.JsonLookup
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object ClaudeModelInfoSerializer : GeneratedSerializer<ClaudeModelInfo> {
    /**
     * Elements 0 and 1 are required and elements 2 and 3 are optional. Their order must match the
     * decode branches and the childSerializers array.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.ClaudeModelInfo", this, 4).apply {
        addElement("value", false)
        addElement("displayName", false)
        addElement("description", true)
        addElement("resolvedModel", true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(stringSerializer, stringSerializer, JsonLookup.nullable(stringSerializer), JsonLookup.nullable(stringSerializer))
    }
    override fun deserialize(decoder: Decoder): ClaudeModelInfo {
        val composite = decoder.beginStructure(descriptor)
        // Each field sets its own bit: 0x01 value, 0x02 displayName, 0x04 description, 0x08
        // resolvedModel. For example, input holding only value and displayName leaves bits at 0x01
        // or 0x02 = 0x03.
        var bits = 0
        var value: String? = null
        var displayName: String? = null
        var description: String? = null
        var resolvedModel: String? = null
        var running = true
        while (running) {
            val index = composite.decodeElementIndex(descriptor)
            // An index of -1 means no fields remain and ends the loop. Any index outside 0–3
            // throws UnknownFieldException.
            when (index) {
                -1 -> running = false
                0 -> {
                    value = composite.decodeStringElement(descriptor, 0)
                    bits = bits or 0x01
                }
                1 -> {
                    displayName = composite.decodeStringElement(descriptor, 1)
                    bits = bits or 0x02
                }
                2 -> {
                    // The current description is passed as the previous value. It is still null
                    // unless this field was already decoded once.
                    description = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), description)
                    bits = bits or 0x04
                }
                3 -> {
                    resolvedModel = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), resolvedModel)
                    bits = bits or 0x08
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        return ClaudeModelInfo(bits, value, displayName, description, resolvedModel)
    }
    override fun serialize(encoder: Encoder, value: ClaudeModelInfo) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.value)
        composite.encodeStringElement(descriptor, 1, value.displayName)
        val encodeDescription = composite.k(descriptor)
        val description = value.description
        // Description is written when k(descriptor) returns true or when the value is non-null;
        // otherwise the field is left out.
        if (encodeDescription || description != null) composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), description)
        val encodeResolvedModel = composite.k(descriptor)
        val resolvedModel = value.resolvedModel
        if (encodeResolvedModel || resolvedModel != null) composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), resolvedModel)
        composite.endStructure(descriptor)
    }
    /**
     * There are no type parameters, so there are no serializers for them.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
