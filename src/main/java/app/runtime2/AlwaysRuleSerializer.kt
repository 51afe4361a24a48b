/*
 * Converts AlwaysRule to and from a two-field structure: a required toolName string and an
 * optional, nullable commandPrefix. Decoding reads fields in any order, tracks which arrived in a
 * bit mask, and fails when toolName never appears. Encoding always writes toolName and omits a
 * null commandPrefix unless the format asks for defaults.
 */
package app.runtime2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object AlwaysRuleSerializer : GeneratedSerializer<AlwaysRule> {
    /**
     * Element indices 0 and 1 must match the branches in deserialize and serialize; the boolean
     * marks whether the element is optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.example.andcode.runtime.local.ClaudePermissionBridge.AlwaysRule",
        this, 2
    ).apply {
        addElement("toolName", false)
        addElement("commandPrefix", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): AlwaysRule {
        val desc = descriptor
        val b = decoder.beginStructure(desc)
        var toolName: String? = null
        var commandPrefix: String? = null
        var loop = true
        // Bit 1 records that toolName was read, and bit 2 that commandPrefix was read.
        var bits = 0
        while (loop) {
            val idx = b.decodeElementIndex(desc)
            when (idx) {
                0 -> {
                    toolName = b.decodeStringElement(desc, 0)
                    bits = bits or 1
                }
                1 -> {
                    // The earlier value is passed in, so a repeated key is decoded with the
                    // previous result available.
                    commandPrefix = b.decodeNullableSerializableElement(desc, 1, String.serializer(), commandPrefix)
                    bits = bits or 2
                }
                -1 -> loop = false
                else -> throw UnknownFieldException(idx)
            }
        }
        b.endStructure(desc)
        // toolName is required.
        if (1 != (1 and bits)) {
            // For input holding only commandPrefix, bits is 2, and 2 and 1 is 0, so this throws a
            // missing-field error naming toolName.
            throwMissingFieldException(bits, 1, desc)
        }
        return AlwaysRule(
            toolName = toolName!!,
            commandPrefix = commandPrefix
        )
    }

    override fun serialize(encoder: Encoder, value: AlwaysRule) {
        val desc = descriptor
        val b = encoder.beginStructure(desc)
        b.encodeStringElement(desc, 0, value.toolName)
        // With a null prefix and no default encoding, the output carries toolName only, for
        // example {"toolName":"Bash"}.
        if (b.shouldEncodeElementDefault(desc, 1) || value.commandPrefix != null) {
            b.encodeNullableSerializableElement(desc, 1, String.serializer(), value.commandPrefix)
        }
        b.endStructure(desc)
    }
}
