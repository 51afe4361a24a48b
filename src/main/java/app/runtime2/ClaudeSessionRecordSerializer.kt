/*
 * Serializes ClaudeSessionRecord with six fields: a required session and five optional ones that
 * have defaults. deserialize reads elements by index in any order, keeps the default for absent
 * keys, and throws on an unknown index or a missing session. serialize always writes session and
 * writes the other fields only when they differ from their defaults or the format asks for
 * defaults. Both methods therefore have to agree on the same default values.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object ClaudeSessionRecordSerializer : GeneratedSerializer<ClaudeSessionRecord> {
    /**
     * The element order fixes indices 0 to 5 used by both methods. The true flag marks an element
     * as optional. The serial name appears in MissingFieldException.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.example.andcode.runtime.local.ClaudeSessionRecord", this, 6).apply {
        addElement("session", false)
        addElement("permissionMode", true)
        addElement("model", true)
        addElement("effort", true)
        addElement("archived", true)
        addElement("promptId", true)
    }



    override fun childSerializers(): Array<KSerializer<*>> {
        // Order must match the descriptor indices. Only effort and promptId accept null.
        return arrayOf(OpenCodeSession.serializer(), String.serializer(), String.serializer(), String.serializer().nullable, Boolean.serializer(), String.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): ClaudeSessionRecord {
        val desc = descriptor
        var session: OpenCodeSession? = null
        // These starting values are what absent keys decode to. They must equal the comparisons in
        // serialize, or an omitted field would read back changed.
        var permissionMode: String = ClaudePermissionMode.DEFAULT.wireName
        var model: String = "sonnet"
        var effort: String? = null
        var archived: Boolean = false
        var promptId: String? = null
        var di = true
        val composite = decoder.beginStructure(desc)
        while (di) {
            // Loops until DECODE_DONE. An index outside 0 to 5 raises UnknownFieldException.
            when (val index = composite.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> {
                    di = false
                }
                0 -> session = composite.decodeSerializableElement(desc, index, OpenCodeSession.serializer(), session)
                1 -> permissionMode = composite.decodeStringElement(desc, index)
                2 -> model = composite.decodeStringElement(desc, index)
                3 -> effort = composite.decodeNullableSerializableElement(desc, index, String.serializer(), effort)
                4 -> archived = composite.decodeBooleanElement(desc, index)
                5 -> promptId = composite.decodeNullableSerializableElement(desc, index, String.serializer(), promptId)
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        // session has no default, so its absence throws after the structure has been read.
        if (session == null) {
            throw MissingFieldException("session", desc.serialName)
        }
        return ClaudeSessionRecord(session = session, permissionMode = permissionMode, model = model, effort = effort, archived = archived, promptId = promptId)
    }

    override fun serialize(encoder: Encoder, value: ClaudeSessionRecord) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeSerializableElement(desc, 0, OpenCodeSession.serializer(), value.session)
        // Example: a mode equal to the default mode with defaults not encoded is omitted, and
        // decoding restores that same default.
        if (composite.shouldEncodeElementDefault(desc, 1) || value.permissionMode != ClaudePermissionMode.DEFAULT.wireName) {
            composite.encodeStringElement(desc, 1, value.permissionMode)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.model != "sonnet") {
            composite.encodeStringElement(desc, 2, value.model)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.effort != null) {
            composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.effort)
        }
        // archived is written only when true, unless defaults are encoded.
        if (composite.shouldEncodeElementDefault(desc, 4) || value.archived) {
            composite.encodeBooleanElement(desc, 4, value.archived)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.promptId != null) {
            composite.encodeNullableSerializableElement(desc, 5, String.serializer(), value.promptId)
        }
        composite.endStructure(desc)
    }
}
