/*
 * Converts AcpAgentInfo to and from a structured format such as JSON, reading fields in any order
 * and using empty strings for any that are absent. deserialize loops over element indices until
 * DECODE_DONE, records each field it sees in a bit mask, then picks the decoded value or the
 * default field by field. serialize writes a field only when it differs from its empty-string
 * default or the format asks for defaults, so a default instance can encode as an empty object.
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
public object AcpAgentInfoSerializer : GeneratedSerializer<AcpAgentInfo> {
  /**
   * The element order fixes the indices used by deserialize and serialize: 0 for name and 1 for
   * version. Both are optional because the data class gives them defaults.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpAgentInfo",
      this, 2).apply {
    addElement(name = "name", isOptional = true)
    addElement(name = "version", isOptional = true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      String.serializer())

  override fun deserialize(decoder: Decoder): AcpAgentInfo {
    var localName: String? = null
    var localVersion: String? = null
    // Bit 0x1 marks name as seen and 0x2 marks version; for example, input with only version gives
    // 0x2, so name falls back to the empty string.
    var bitMask0: Int = 0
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
    return AcpAgentInfo(
      name = if ((bitMask0 and 0x1) == 0) {
        ""
      } else {
        // The bit is set only right after localName receives a decoded string, so this unwrap
        // cannot fail.
        localName!!
      },
      version = if ((bitMask0 and 0x2) == 0) {
        ""
      } else {
        localVersion!!
      },
    )
  }

  override fun serialize(encoder: Encoder, `value`: AcpAgentInfo) {
    encoder.encodeStructure(descriptor) {
      // An empty name is skipped, and decoding restores the same empty string from the default, so
      // round trips agree.
      if (shouldEncodeElementDefault(descriptor, 0) || value.name != "") {
        encodeStringElement(descriptor, 0, value.name)
      }
      if (shouldEncodeElementDefault(descriptor, 1) || value.version != "") {
        encodeStringElement(descriptor, 1, value.version)
      }
    }
  }
}
