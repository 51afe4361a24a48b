/*
 * Implements the serializer for the top-level object of the actions file. It holds one optional
 * list whose items go through ActionEntrySerializer. Decoding keeps the list null until its key
 * appears and substitutes an empty list at the end. Encoding omits an empty list unless the format
 * asks for defaults.
 */
package app.dispatch2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [ActionsFile]; a missing `actions` list decodes as an empty list.
 */
@OptIn(InternalSerializationApi::class)
internal object ActionsFileSerializer : GeneratedSerializer<ActionsFile> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor(
            "com.example.andcode.feature.actions.ProjectActionsParser.ActionsFile",
        ) {
            element<List<ActionEntry>>("actions", isOptional = true)
        }

    /**
     * Single entry for index 0, the list of entries.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(ListSerializer(ActionEntrySerializer))

    override fun deserialize(decoder: Decoder): ActionsFile = decoder.decodeStructure(descriptor) {
        // Null means the key has not been seen yet.
        var actions: List<ActionEntry>? = null
        loop@ while (true) {
            when (val i = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                // The current value is passed as the old value, which a format may use when the
                // key repeats. On the first read it is null and the list decodes fresh.
                0 -> actions = decodeSerializableElement(descriptor, i, ListSerializer(ActionEntrySerializer), actions)
                else -> throw UnknownFieldException(i)
            }
        }
        ActionsFile(actions ?: emptyList())
    }

    override fun serialize(
        encoder: Encoder,
        value: ActionsFile,
    ) = encoder.encodeStructure(descriptor) {
        // List equality compares contents, so any empty list counts as the default. An input with
        // `"actions": []` re-encodes without the key under Json's default settings.
        if (shouldEncodeElementDefault(descriptor, 0) || value.actions != emptyList<ActionEntry>()) {
            encodeSerializableElement(descriptor, 0, ListSerializer(ActionEntrySerializer), value.actions)
        }
    }
}
