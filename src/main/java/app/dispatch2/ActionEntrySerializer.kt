/*
 * Implements the kotlinx.serialization serializer for ActionEntry. Decoding starts from local
 * defaults and overwrites each field as its index arrives. Encoding writes a field only when it
 * differs from its default or the format asks for defaults. The element order in the descriptor
 * fixes indices 0–3, and both directions and childSerializers rely on them.
 */
package app.dispatch2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object ActionEntrySerializer : GeneratedSerializer<ActionEntry> {
    /**
     * Formats read and write keys by these element names, so renaming one changes the key expected
     * in the file.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor(
            "com.example.andcode.feature.actions.ProjectActionsParser.ActionEntry",
        ) {
            // Marking every element optional lets input omit any key, which matches the defaults
            // set in deserialize.
            element<String>("label", isOptional = true)
            element<String>("command", isOptional = true)
            element<Boolean>("confirm", isOptional = true)
            element<Boolean>("interactive", isOptional = true)
        }

    /**
     * Must list serializers in the same order as descriptor indices 0–3.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), Boolean.serializer(), Boolean.serializer())

    override fun deserialize(decoder: Decoder): ActionEntry = decoder.decodeStructure(descriptor) {
        // These start values equal ActionEntry's defaults, so an empty object decodes to
        // ActionEntry("", "", false, false).
        var label = ""
        var command = ""
        var confirm = false
        var interactive = false
        loop@ while (true) {
            // Any index outside 0–3 ends decoding with UnknownFieldException.
            when (val i = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> label = decodeStringElement(descriptor, i)
                1 -> command = decodeStringElement(descriptor, i)
                2 -> confirm = decodeBooleanElement(descriptor, i)
                3 -> interactive = decodeBooleanElement(descriptor, i)
                else -> throw UnknownFieldException(i)
            }
        }
        ActionEntry(label, command, confirm, interactive)
    }

    override fun serialize(
        encoder: Encoder,
        value: ActionEntry,
    ) = encoder.encodeStructure(descriptor) {
        // Under Json's default settings, which do not encode defaults, ActionEntry(label =
        // "Build") writes only the label key.
        if (shouldEncodeElementDefault(descriptor, 0) || value.label != "") {
            encodeStringElement(descriptor, 0, value.label)
        }
        if (shouldEncodeElementDefault(descriptor, 1) || value.command != "") {
            encodeStringElement(descriptor, 1, value.command)
        }
        // For the flags, the "differs from default" test is simply the value being true.
        if (shouldEncodeElementDefault(descriptor, 2) || value.confirm) {
            encodeBooleanElement(descriptor, 2, value.confirm)
        }
        if (shouldEncodeElementDefault(descriptor, 3) || value.interactive) {
            encodeBooleanElement(descriptor, 3, value.interactive)
        }
    }
}
