/*
 * Reads and writes AcpPromptResult, whose only field is the stop reason, and uses end_turn when
 * that field is absent. Decoding records the field in a bit mask and picks the decoded value or
 * the default. Encoding omits the field when it equals end_turn, unless the format asks for
 * defaults.
 */
package app.acp

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object AcpPromptResultSerializer : GeneratedSerializer<AcpPromptResult> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpPromptResult",
      this, 1).apply {
    addElement(name = "stopReason", isOptional = true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

  override fun deserialize(decoder: Decoder): AcpPromptResult {
    var localStopReason: String? = null
    var bitMask0: Int = 0
    decoder.decodeStructure(descriptor) {
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            localStopReason = decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 0x1
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // The end_turn fallback here must match the data class default; otherwise a value omitted on
    // encode would decode as a different reason.
    return AcpPromptResult(
      stopReason = if ((bitMask0 and 0x1) == 0) {
        "end_turn"
      } else {
        localStopReason!!
      },
    )
  }

  override fun serialize(encoder: Encoder, `value`: AcpPromptResult) {
    encoder.encodeStructure(descriptor) {
      // For example, a stopReason of cancelled is written, while end_turn is left out, and
      // decoding the resulting empty object yields end_turn again.
      if (shouldEncodeElementDefault(descriptor, 0) || value.stopReason != "end_turn") {
        encodeStringElement(descriptor, 0, value.stopReason)
      }
    }
  }
}
