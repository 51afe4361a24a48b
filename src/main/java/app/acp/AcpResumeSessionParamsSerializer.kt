/*
 * Reads and writes AcpResumeSessionParams: a required session id and working directory, plus an
 * optional list of MCP server objects kept as raw JsonObject values. The list serializer sits at
 * index 2 of AcpResumeSessionParams.serializers and all three methods fetch it from there.
 * Decoding sets bits in a three-bit mask, insists on the two required bits, and defaults the list
 * to empty; encoding always writes both strings and skips an empty list.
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
import kotlinx.serialization.json.JsonObject

@OptIn(InternalSerializationApi::class)
public object AcpResumeSessionParamsSerializer : GeneratedSerializer<AcpResumeSessionParams> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpResumeSessionParams",
      this, 3).apply {
    addElement(name = "sessionId", isOptional = false)
    addElement(name = "cwd", isOptional = false)
    addElement(name = "mcpServers", isOptional = true)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // Only index 2 holds a serializer; indices 0 and 1 are null in the companion array because
    // those fields are plain strings.
    val serial0: KSerializer<*> = AcpResumeSessionParams.serializers[2]!!
    return arrayOf(String.serializer(),
        String.serializer(),
        serial0)
  }

  override fun deserialize(decoder: Decoder): AcpResumeSessionParams {
    var bitMask0: Int = 0
    var localSessionId: String? = null
    var localCwd: String? = null
    var localMcpServers: List<JsonObject>? = null
    decoder.decodeStructure(descriptor) {
      val serializers = AcpResumeSessionParams.serializers

      while (true) {
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break
          0 -> {
            localSessionId = decodeStringElement(descriptor, 0)
            bitMask0 = bitMask0 or 0x1
          }
          1 -> {
            localCwd = decodeStringElement(descriptor, 1)
            bitMask0 = bitMask0 or 0x2
          }
          2 -> {
            localMcpServers = decodeSerializableElement(descriptor, 2,
                serializers[2] as KSerializer<List<JsonObject>>, localMcpServers)
            bitMask0 = bitMask0 or 0x4
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // The mcpServers bit is masked out because only the low two bits are required. For example,
    // mask 0x5 (sessionId and mcpServers, no cwd) gives 0x1, not 0x3, and fails.
    if ((bitMask0 and 0x3) != 0x3) {
      throwMissingFieldException(bitMask0, 0x3, descriptor)
    }
    return AcpResumeSessionParams(
      sessionId = localSessionId!!,
      cwd = localCwd!!,
      mcpServers = if ((bitMask0 and 0x4) == 0) {
        // A missing mcpServers becomes an empty list, which matches the data class default so
        // round trips agree.
        listOf()
      } else {
        localMcpServers!!
      },
    )
  }

  override fun serialize(encoder: Encoder, `value`: AcpResumeSessionParams) {
    encoder.encodeStructure(descriptor) {
      encodeStringElement(descriptor, 0, value.sessionId)
      encodeStringElement(descriptor, 1, value.cwd)
      // Lists are compared by content, so any empty list is omitted, not only the default
      // instance.
      if (shouldEncodeElementDefault(descriptor, 2) || value.mcpServers != listOf<JsonObject>()) {
        encodeSerializableElement(descriptor, 2,
            AcpResumeSessionParams.serializers[2] as KSerializer<List<JsonObject>>,
            value.mcpServers)
      }
    }
  }
}
