/*
 * Reads and writes AcpSetConfigOptionParams as a structure of three required string elements:
 * sessionId, configId and value, in that index order. The descriptor fixes the names and indexes
 * that both deserialize and serialize use, so the when branches and the encode calls must stay
 * aligned with it.
 */
package app.acp

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object AcpSetConfigOptionParamsSerializer : GeneratedSerializer<AcpSetConfigOptionParams> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpSetConfigOptionParams", AcpSetConfigOptionParamsSerializer, 3).apply { addElement("sessionId", false); addElement("configId", false); addElement("value", false); }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer())

  override fun deserialize(decoder: Decoder): AcpSetConfigOptionParams {
    val dec = decoder.beginStructure(descriptor)
    var state = 0
    var s0: String? = null
    var s1: String? = null
    var s2: String? = null
    var running = true
    while (running) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        // Each decoded element sets its own bit in state (1, 2 or 4), so the elements may arrive
        // in any order.
        0 -> { s0 = dec.decodeStringElement(descriptor, 0); state = state or 1 }
        1 -> { s1 = dec.decodeStringElement(descriptor, 1); state = state or 2 }
        2 -> { s2 = dec.decodeStringElement(descriptor, 2); state = state or 4 }
        CompositeDecoder.DECODE_DONE -> running = false
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    dec.endStructure(descriptor)
    // All three fields are required.
    if ((state and 7) != 7) {
      // Example: input holding only sessionId and configId leaves state at 3, and 3 and 7 is 3,
      // not 7, so this throws and names the missing value element from the descriptor.
      throwMissingFieldException(state, 7, descriptor)
    }
    // The mask check above ensures all three locals were set, so these non-null assertions cannot
    // fail here.
    return AcpSetConfigOptionParams(s0!!, s1!!, s2!!)
  }

  override fun serialize(encoder: Encoder, value: AcpSetConfigOptionParams) {
    val enc = encoder.beginStructure(descriptor)
    enc.encodeStringElement(descriptor, 0, value.sessionId)
    enc.encodeStringElement(descriptor, 1, value.configId)
    enc.encodeStringElement(descriptor, 2, value.value)
    enc.endStructure(descriptor)
  }
}
