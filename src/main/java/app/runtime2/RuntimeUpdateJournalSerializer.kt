/*
 * Converts LocalRuntimeUpdateJournal to and from kotlinx.serialization's structured format as five
 * fields: four strings and one boolean. The descriptor fixes each field's index, childSerializers
 * lists their types in that same order, and deserialize and serialize both depend on those indices
 * matching. Decoding records which fields arrived in a bitmask, which is passed into the journal
 * constructor along with the values.
 */
package app.runtime2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object RuntimeUpdateJournalSerializer : GeneratedSerializer<LocalRuntimeUpdateJournal> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.dalvaro.andcode.runtime.local.LocalRuntimeUpdateJournal",
        RuntimeUpdateJournalSerializer,
        5,
    ).apply {
        // The false argument marks each element as not optional.
        addElement("oldVersion", false)
        addElement("newVersion", false)
        addElement("candidateFileName", false)
        addElement("candidateMetadataFileName", false)
        addElement("hadRollback", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Boolean.serializer(),
        )
    }

    override fun deserialize(decoder: Decoder): LocalRuntimeUpdateJournal {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit n is set when the field at index n is read; reading only oldVersion and hadRollback
        // gives 1 or 0x10 = 0x11.
        var bits = 0
        var decoding = true
        var oldVersion: String? = null
        var newVersion: String? = null
        var candidateFileName: String? = null
        var candidateMetadataFileName: String? = null
        // Stays false if the input omits hadRollback, and bit 0x10 then stays clear.
        var hadRollback = false
        while (decoding) {
            // Fields may arrive in any order; a duplicate overwrites the earlier value and sets
            // the same bit again, and an index outside 0..4 throws UnknownFieldException.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    oldVersion = input.decodeStringElement(descriptor, 0)
                    bits = bits or 1
                }
                1 -> {
                    newVersion = input.decodeStringElement(descriptor, 1)
                    bits = bits or 2
                }
                2 -> {
                    candidateFileName = input.decodeStringElement(descriptor, 2)
                    bits = bits or 4
                }
                3 -> {
                    candidateMetadataFileName = input.decodeStringElement(descriptor, 3)
                    bits = bits or 8
                }
                4 -> {
                    hadRollback = input.decodeBooleanElement(descriptor, 4)
                    bits = bits or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Missing string fields reach the constructor as null, alongside the bitmask showing which
        // fields were read.
        return LocalRuntimeUpdateJournal(
            bits,
            oldVersion,
            newVersion,
            candidateFileName,
            candidateMetadataFileName,
            hadRollback,
        )
    }

    override fun serialize(encoder: Encoder, value: LocalRuntimeUpdateJournal) {
        val output = encoder.beginStructure(descriptor)
        // Every field is written on each call in index order, with no defaults skipped.
        output.encodeStringElement(descriptor, 0, value.oldVersion)
        output.encodeStringElement(descriptor, 1, value.newVersion)
        output.encodeStringElement(descriptor, 2, value.candidateFileName)
        output.encodeStringElement(descriptor, 3, value.candidateMetadataFileName)
        output.encodeBooleanElement(descriptor, 4, value.hadRollback)
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        // Empty because the journal type has no type parameters.
        return emptyArray()
    }
}
