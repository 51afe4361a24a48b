/*
 * Reads and writes AcpFsCapabilities as two optional boolean elements whose default is true.
 * Decoding records in a bit mask which elements appeared and fills the rest with true. Encoding
 * leaves out any value equal to that default unless the encoder asks for defaults.
 */
package app.acp

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public object AcpFsCapabilitiesSerializer : GeneratedSerializer<AcpFsCapabilities> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpFsCapabilities", AcpFsCapabilitiesSerializer, 2).apply { addElement("readTextFile", true); addElement("writeTextFile", true); }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Boolean.serializer(), Boolean.serializer())

  override fun deserialize(decoder: Decoder): AcpFsCapabilities {
    val dec = decoder.beginStructure(descriptor)
    var state = 0
    var b0: Boolean = false
    var b1: Boolean = false
    var running = true
    while (running) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        // Bits 1 and 2 record that readTextFile and writeTextFile were present, so an explicit
        // false is not mistaken for an absent element.
        0 -> { b0 = dec.decodeBooleanElement(descriptor, 0); state = state or 1 }
        1 -> { b1 = dec.decodeBooleanElement(descriptor, 1); state = state or 2 }
        CompositeDecoder.DECODE_DONE -> running = false
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    dec.endStructure(descriptor)
    // Absent fields keep their default of true.
    return AcpFsCapabilities(if ((state and 1) != 0) b0 else true, if ((state and 2) != 0) b1 else true)
  }

  override fun serialize(encoder: Encoder, value: AcpFsCapabilities) {
    val enc = encoder.beginStructure(descriptor)
    // Example: with readTextFile false, writeTextFile true and no default encoding, only
    // readTextFile is written, and decoding restores the omitted true.
    if (enc.shouldEncodeElementDefault(descriptor, 0) || value.readTextFile != true) {
      enc.encodeBooleanElement(descriptor, 0, value.readTextFile)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 1) || value.writeTextFile != true) {
      enc.encodeBooleanElement(descriptor, 1, value.writeTextFile)
    }
    enc.endStructure(descriptor)
  }
}
