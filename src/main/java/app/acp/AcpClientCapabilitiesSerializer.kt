/*
 * Reads and writes AcpClientCapabilities, which groups file-system and elicitation capability
 * objects with a terminal flag. Nested objects go to AcpFsCapabilitiesSerializer and
 * AcpElicitationCapabilitiesSerializer, while terminal is a plain boolean. Every field is
 * optional: decoding fills missing ones with new default instances (terminal true), and encoding
 * drops any field that compares equal to such a default.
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
public object AcpClientCapabilitiesSerializer : GeneratedSerializer<AcpClientCapabilities> {
  /**
   * The element order gives fs index 0, terminal 1 and elicitation 2; childSerializers and the bit
   * masks 0x1, 0x2 and 0x4 follow the same order.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpClientCapabilities",
      this, 3).apply {
    addElement(name = "fs", isOptional = true)
    addElement(name = "terminal", isOptional = true)
    addElement(name = "elicitation", isOptional = true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(AcpFsCapabilitiesSerializer,
      Boolean.serializer(),
      AcpElicitationCapabilitiesSerializer)

  override fun deserialize(decoder: Decoder): AcpClientCapabilities {
    var localFs: AcpFsCapabilities? = null
    var localTerminal: Boolean? = null
    var localElicitation: AcpElicitationCapabilities? = null
    // One bit per field. For example, input with only terminal false gives 0x2, so fs and
    // elicitation get default instances and terminal becomes false.
    var bitMask0: Int = 0
    decoder.decodeStructure(descriptor) {
      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            localFs = decodeSerializableElement(descriptor, 0,
                AcpFsCapabilitiesSerializer, localFs)
            bitMask0 = bitMask0 or 0x1
          }
          1 -> {
            localTerminal = decodeBooleanElement(descriptor, 1)
            bitMask0 = bitMask0 or 0x2
          }
          2 -> {
            localElicitation = decodeSerializableElement(descriptor, 2,
                AcpElicitationCapabilitiesSerializer, localElicitation)
            bitMask0 = bitMask0 or 0x4
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    return AcpClientCapabilities(
      fs = if ((bitMask0 and 0x1) == 0) {
        AcpFsCapabilities()
      } else {
        localFs!!
      },
      terminal = if ((bitMask0 and 0x2) == 0) {
        // This true must match the data class default, or an omitted terminal would decode
        // differently from what was encoded.
        true
      } else {
        localTerminal!!
      },
      elicitation = if ((bitMask0 and 0x4) == 0) {
        AcpElicitationCapabilities()
      } else {
        localElicitation!!
      },
    )
  }

  override fun serialize(encoder: Encoder, `value`: AcpClientCapabilities) {
    encoder.encodeStructure(descriptor) {
      // A new AcpFsCapabilities() is built on each call only for this != comparison.
      if (shouldEncodeElementDefault(descriptor, 0) || value.fs != AcpFsCapabilities()) {
        encodeSerializableElement(descriptor, 0, AcpFsCapabilitiesSerializer, value.fs)
      }
      // Only a false terminal is written by default; true is left out and restored when decoding.
      if (shouldEncodeElementDefault(descriptor, 1) || value.terminal != true) {
        encodeBooleanElement(descriptor, 1, value.terminal)
      }
      if (shouldEncodeElementDefault(descriptor, 2) || value.elicitation !=
          AcpElicitationCapabilities()) {
        encodeSerializableElement(descriptor, 2, AcpElicitationCapabilitiesSerializer,
            value.elicitation)
      }
    }
  }
}
