/*
 * Reads and writes AlwaysRulesFile as a structure with one optional list element, "rules".
 * deserialize asks the decoder for element indices until it reports done. A bit mask records
 * whether rules was read; the value, or the empty default when absent, goes to the AlwaysRulesFile constructor.
 * serialize writes rules through the same element serializer, AlwaysRulesFile.serializers[0], so
 * both directions share one list encoding.
 */
package app.runtime2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object AlwaysRulesFileSerializer : GeneratedSerializer<AlwaysRulesFile> {
    override val descriptor: SerialDescriptor
    init {
        val desc = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.ClaudePermissionBridge.AlwaysRulesFile", this, 1)
        // True marks rules optional, so input that lacks it still decodes instead of failing.
        desc.addElement("rules", true)
        descriptor = desc
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(AlwaysRulesFile.serializers[0])

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): AlwaysRulesFile {
        val composite = decoder.beginStructure(descriptor)
        val serializers = AlwaysRulesFile.serializers
        var rules: List<AlwaysRule>? = null
        var bm = 0
        var cont = true
        while (cont) {
            when (val i = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> cont = false
                0 -> {
                    // The current value is passed back, so a repeated key reaches the decoder with
                    // what was read before; bit 1 notes that rules appeared.
                    rules = composite.decodeSerializableElement(descriptor, i, serializers[0] as KSerializer<Any?>, rules) as List<AlwaysRule>?
                    bm = bm or 1
                }
                else -> throw UnknownFieldException(i)
            }
        }
        composite.endStructure(descriptor)
        // bm tells which elements were present: {} yields 0 with rules null, while
        // {"rules":[]} yields 1. An absent rules takes its empty default.
        return AlwaysRulesFile(rules ?: emptyList())
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: AlwaysRulesFile) {
        val composite = encoder.beginStructure(descriptor)
        // rules is skipped while it equals its empty default, unless defaults are to be encoded
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.rules != emptyList<Any?>()) {
            composite.encodeSerializableElement(descriptor, 0, AlwaysRulesFile.serializers[0] as KSerializer<Any?>, value.rules)
        }
        composite.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        // AlwaysRulesFile takes no type parameters, so there are no serializers to return.
        return emptyArray()
    }
}
