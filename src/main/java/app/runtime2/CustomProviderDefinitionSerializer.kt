/*
 * Reads and writes CustomProviderDefinition as four required elements: three strings (id, name,
 * baseUrl) and a models list. The list's serializer is taken from index 3 of
 * CustomProviderDefinition.fieldSerializers for describing, decoding and encoding alike, so
 * changing that array's order breaks all three. Decoding tolerates any element order, rejects
 * unknown indices and fails on any absent field.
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
object CustomProviderDefinitionSerializer : GeneratedSerializer<CustomProviderDefinition> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.dalvaro.andcode.runtime.local.CustomProviderDefinition",
        generatedSerializer = this,
        elementsCount = 4
    ).apply {
        addElement("id", isOptional = false)
        addElement("name", isOptional = false)
        addElement("baseUrl", isOptional = false)
        addElement("models", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Indices 0 to 2 are plain strings; only index 3 uses the class's own serializer for the
        // list.
        val typeSerializers = CustomProviderDefinition.fieldSerializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            typeSerializers[3]
        )
    }

    override fun deserialize(
        decoder: Decoder
    ): CustomProviderDefinition {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        val typeSerializers = CustomProviderDefinition.fieldSerializers
        var id: String? = null
        var name: String? = null
        var baseUrl: String? = null
        var models: List<String>? = null
        var decoding = true
        while (decoding) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> decoding = false
                0 -> id = composite.decodeStringElement(descriptor, 0)
                1 -> name = composite.decodeStringElement(descriptor, 1)
                2 -> baseUrl = composite.decodeStringElement(descriptor, 2)
                // The models decoded so far are passed as the old value, so a repeated models key
                // is decoded with the earlier list available to the serializer.
                3 -> models = composite.decodeSerializableElement(
                    descriptor,
                    3,
                    typeSerializers[3],
                    models
                ) as List<String>
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Every field is required: input lacking "baseUrl", for instance, throws
        // MissingFieldException with that name and this serial name.
        return CustomProviderDefinition(
            id = id ?: throw MissingFieldException("id", descriptor.serialName),
            name = name ?: throw MissingFieldException("name", descriptor.serialName),
            baseUrl = baseUrl ?: throw MissingFieldException("baseUrl", descriptor.serialName),
            models = models ?: throw MissingFieldException("models", descriptor.serialName)
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: CustomProviderDefinition
    ) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.id)
        composite.encodeStringElement(descriptor, 1, value.name)
        composite.encodeStringElement(descriptor, 2, value.baseUrl)
        // models is always written, and the element serializer is cast to accept Any? so the list
        // can be passed through.
        composite.encodeSerializableElement(
            descriptor,
            3,
            CustomProviderDefinition.fieldSerializers[3] as KSerializer<Any?>,
            value.models
        )
        composite.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> =
        emptyArray()
}
