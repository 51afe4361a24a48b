/*
 * Reads and writes AcpPromptParams, whose session id and prompt block list are both required. The
 * list is handled by the serializer at index 1 of AcpPromptParams.serializers, which
 * childSerializers, deserialize and serialize all fetch, so the three stay in step. Decoding
 * tracks the fields that arrived in a bit mask and rejects input that lacks either one; encoding
 * always writes both fields.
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object AcpPromptParamsSerializer : GeneratedSerializer<AcpPromptParams> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpPromptParams",
      this, 2).apply {
    addElement(name = "sessionId", isOptional = false)
    addElement(name = "prompt", isOptional = false)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // Only index 1 of the companion array holds a serializer; index 0 is null, and the session id
    // uses String.serializer() instead.
    val serial0: KSerializer<*> = AcpPromptParams.serializers[1]!!
    return arrayOf(String.serializer(),
        serial0)
  }

  override fun deserialize(decoder: Decoder): AcpPromptParams {
    var bitMask0: Int = 0
    var localSessionId: String? = null
    var localPrompt: List<AcpPromptBlock>? = null
    decoder.decodeStructure(descriptor) {
      val serializers = AcpPromptParams.serializers

      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            localSessionId = decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 0x1
          }
          1 -> {
            localPrompt = decodeSerializableElement(descriptor, 1,
                serializers[1] as KSerializer<List<AcpPromptBlock>>, localPrompt)
            bitMask0 = bitMask0 or 0x2
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // Both bits are required: 0x3 = 0x1 (sessionId) | 0x2 (prompt). Input with only sessionId
    // leaves 0x1 and raises a missing-field error built from the descriptor.
    if (bitMask0 != 0x3) {
      throwMissingFieldException(bitMask0, 0x3, descriptor)
    }
    return AcpPromptParams(
      sessionId = localSessionId!!,
      prompt = localPrompt!!,
    )
  }

  override fun serialize(encoder: Encoder, `value`: AcpPromptParams) {
    encoder.encodeStructure(descriptor) {
      // Neither field has a default, so both are written on every call without a default check.
      encodeStringElement(descriptor, 0, value.sessionId)
      encodeSerializableElement(descriptor, 1,
          AcpPromptParams.serializers[1] as KSerializer<List<AcpPromptBlock>>, value.prompt)
    }
  }
}
