/*
 * Reads and writes AcpClientInfo, where version is required and name is optional with a fixed
 * default. Decoding records the fields it sees in a bit mask, fails if version never arrived, and
 * fills a missing name with the default. Encoding writes name only when it differs from that
 * default and always writes version.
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
public object AcpClientInfoSerializer : GeneratedSerializer<AcpClientInfo> {
  /**
   * Only name is marked optional; version has no default in this type, so it must be present.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpClientInfo",
      this, 2).apply {
    addElement(name = "name", isOptional = true)
    addElement(name = "version", isOptional = false)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      String.serializer())

  override fun deserialize(decoder: Decoder): AcpClientInfo {
    var bitMask0: Int = 0
    var localName: String? = null
    var localVersion: String? = null
    decoder.decodeStructure(descriptor) {
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            localName = decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 0x1
          }
          1 -> {
            localVersion = decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 0x2
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // Only bit 0x2 is checked. Input with just name leaves 0x1 and raises the missing-field error,
    // while input with just version passes with mask 0x2.
    if ((bitMask0 and 0x2) == 0) {
      throwMissingFieldException(bitMask0, 0x2, descriptor)
    }
    // The name fallback here must equal the data class default so that an omitted name decodes
    // back to the same value.
    return AcpClientInfo(
      name = if ((bitMask0 and 0x1) == 0) {
        "and-code"
      } else {
        localName!!
      },
      version = localVersion!!,
    )
  }

  override fun serialize(encoder: Encoder, `value`: AcpClientInfo) {
    encoder.encodeStructure(descriptor) {
      // A name equal to the default is left out, and decoding supplies it again.
      if (shouldEncodeElementDefault(descriptor, 0) || value.name != "and-code") {
        encodeStringElement(descriptor, 0, value.name)
      }
      encodeStringElement(descriptor, 1, value.version)
    }
  }
}
