/*
 * Reads and writes AcpCancelParams, which holds a single required session id. deserialize loops
 * until DECODE_DONE, sets a bit when the field is seen, and raises a missing-field error if the
 * field never arrives; serialize always writes it.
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
public object AcpCancelParamsSerializer : GeneratedSerializer<AcpCancelParams> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpCancelParams",
      this, 1).apply {
    addElement(name = "sessionId", isOptional = false)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

  override fun deserialize(decoder: Decoder): AcpCancelParams {
    // 0x1 is the only bit in use. Any index other than 0 ends decoding with UnknownFieldException.
    var bitMask0: Int = 0
    var localSessionId: String? = null
    decoder.decodeStructure(descriptor) {
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            localSessionId = decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 0x1
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // An empty object such as {} leaves the mask at 0, so decoding fails here instead of building
    // params without a session id.
    if (bitMask0 != 0x1) {
      throwMissingFieldException(bitMask0, 0x1, descriptor)
    }
    // Reaching this line means bit 0x1 was set, which happens only after localSessionId received a
    // string.
    return AcpCancelParams(sessionId = localSessionId!!)
  }

  override fun serialize(encoder: Encoder, `value`: AcpCancelParams) {
    encoder.encodeStructure(descriptor) {
      encodeStringElement(descriptor, 0, value.sessionId)
    }
  }
}
