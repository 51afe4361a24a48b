/*
 * Converts AcpRpcError to and from a three-field structure of code, message and optional data.
 * Decoding takes fields in whatever order the decoder reports them. It marks each one seen in a
 * bitmask and checks that mask before building the object. Encoding always writes code and
 * message, and writes data only when needed.
 */
package app.acp

import app.drag.JsonLookup
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

public object AcpRpcErrorSerializer : GeneratedSerializer<AcpRpcError> {
  final override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpRpcError", this, 3).apply {
    addElement("code", false)
    addElement("message", false)
    addElement("data", true)
  }

  final override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(IntSerializer, StringSerializer, JsonLookup.nullableOf(JsonElementSerializer))

  final override fun deserialize(decoder: Decoder): AcpRpcError {
    // Bit 0x1 marks code, 0x2 message and 0x4 data; a repeated field overwrites the earlier value
    // and leaves its bit set.
    var bitMask0 = 0
    var localCode: Int = 0
    var localMessage: String? = null
    var localData: JsonElement? = null
    val input = decoder.beginStructure(descriptor)
    inputLoop@ while (true) {
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break@inputLoop
        0 -> {
			localCode = input.decodeIntElement(descriptor, 0)
			bitMask0 = bitMask0 or 0x1
		}
        1 -> {
			localMessage = input.decodeStringElement(descriptor, 1)
			bitMask0 = bitMask0 or 0x2
		}
        2 -> {
			localData = input.decodeNullableSerializableElement(descriptor, 2, JsonElementSerializer, localData)
			bitMask0 = bitMask0 or 0x4
		}
        else -> throw UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // Only the two required bits are tested: input with code but no message gives mask 0x1, and
    // 0x1 and 0x3 is 0x1, not 0x3, so it throws before the non-null assertion below.
    if (0x3 != bitMask0 and 0x3) throwMissingFieldException(bitMask0, 0x3, descriptor)
    return AcpRpcError(code = localCode, message = localMessage!!, data = localData)
  }

  final override fun serialize(encoder: Encoder, value: AcpRpcError) {
    val output = encoder.beginStructure(descriptor)
    run {
      output.encodeIntElement(descriptor, 0, value.code)
    }
    run {
      output.encodeStringElement(descriptor, 1, value.message)
    }
    // A null data is left out unless the encoder asks for defaults to be written.
    if(output.shouldEncodeElementDefault(descriptor, 2) || value.data != null) {
      output.encodeNullableSerializableElement(descriptor, 2, JsonElementSerializer, value.data)
    }
    output.endStructure(descriptor)
  }
}
