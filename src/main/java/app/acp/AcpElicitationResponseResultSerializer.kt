/*
 * Converts AcpElicitationResponseResult to and from a structure with a required action string and
 * an optional content object. Decoding collects fields in any order, marks each in a bitmask and
 * requires only action. Encoding always writes action and writes content when present.
 */
package app.acp

import app.drag.JsonLookup
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

public object AcpElicitationResponseResultSerializer : GeneratedSerializer<AcpElicitationResponseResult> {
  final override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpElicitationResponseResult", this, 2).apply {
    addElement("action", false)
    addElement("content", true)
  }

  final override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(StringSerializer, JsonLookup.nullableOf(JsonObjectSerializer))

  final override fun deserialize(decoder: Decoder): AcpElicitationResponseResult {
    // Bit 0x1 marks action and 0x2 content; a repeated field replaces the earlier value.
    var bitMask0 = 0
    var localAction: String? = null
    var localContent: JsonObject? = null
    val input = decoder.beginStructure(descriptor)
    inputLoop@ while (true) {
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break@inputLoop
        0 -> {
			localAction = input.decodeStringElement(descriptor, 0)
			bitMask0 = bitMask0 or 0x1
		}
        1 -> {
			// An explicit JSON null also sets bit 0x2 and leaves content null, the same result as
			// omitting it.
			localContent = input.decodeNullableSerializableElement(descriptor, 1, JsonObjectSerializer, localContent)
			bitMask0 = bitMask0 or 0x2
		}
        else -> throw UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // Input with only content gives mask 0x2; 0x2 and 0x1 is 0, not 0x1, so the missing action is
    // reported before the non-null assertion below.
    if (0x1 != bitMask0 and 0x1) throwMissingFieldException(bitMask0, 0x1, descriptor)
    return AcpElicitationResponseResult(action = localAction!!, content = localContent)
  }

  final override fun serialize(encoder: Encoder, value: AcpElicitationResponseResult) {
    val output = encoder.beginStructure(descriptor)
    run {
      output.encodeStringElement(descriptor, 0, value.action)
    }
    // Null content is omitted unless the encoder is set to write defaults.
    if(output.shouldEncodeElementDefault(descriptor, 1) || value.content != null) {
      output.encodeNullableSerializableElement(descriptor, 1, JsonObjectSerializer, value.content)
    }
    output.endStructure(descriptor)
  }
}
