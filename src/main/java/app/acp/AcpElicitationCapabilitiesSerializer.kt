/*
 * Converts AcpElicitationCapabilities to and from a structure with one optional form object. When
 * the field is absent, decoding falls back on the class's own default form.
 */
package app.acp

import defaults.DefaultSetting
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object AcpElicitationCapabilitiesSerializer : GeneratedSerializer<AcpElicitationCapabilities> {
  final override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.core.acp.AcpElicitationCapabilities", this, 1).apply {
    addElement("form", true)
  }

  final override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(JsonObjectSerializer)

  final override fun deserialize(decoder: Decoder): AcpElicitationCapabilities {
    // Bit 0x1 records whether form appeared in the input.
    var bitMask0 = 0
    var localForm: JsonObject? = null
    val input = decoder.beginStructure(descriptor)
    inputLoop@ while (true) {
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break@inputLoop
        0 -> {
			localForm = input.decodeSerializableElement(descriptor, 0, JsonObjectSerializer, localForm)
			bitMask0 = bitMask0 or 0x1
		}
        else -> throw UnknownFieldException(index)
      }
    }
    input.endStructure(descriptor)
    // With no form field the mask stays 0, so the no-argument constructor supplies the default.
    // The non-null assertion holds because the bit is set only after a decode.
    return if (bitMask0 == 0) AcpElicitationCapabilities() else AcpElicitationCapabilities(form = localForm!!)
  }

  final override fun serialize(encoder: Encoder, value: AcpElicitationCapabilities) {
    val output = encoder.beginStructure(descriptor)
    // The form is written only when it differs from a freshly built default object or the encoder
    // asks for defaults, so a default form round-trips as an absent field.
    if(output.shouldEncodeElementDefault(descriptor, 0) || value.form != JsonObject(DefaultSetting.formContent)) {
      output.encodeSerializableElement(descriptor, 0, JsonObjectSerializer, value.form)
    }
    output.endStructure(descriptor)
  }
}
