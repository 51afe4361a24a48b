/*
 * Hand-written kotlinx.serialization serializer for the rollback journal. It writes the two string
 * fields by element index under a fixed serial name. Decoding reads indices in the order the
 * format supplies them, so the fields may arrive in either order.
 */
package app.runtime2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

private object RollbackJournalSerializer : KSerializer<LocalRuntimeRollbackJournal> {
    /**
     * The serial name and the element order define the encoded form. Indices 0 and 1 in serialize
     * and deserialize must match this declaration order.
     */
    override val descriptor = buildClassSerialDescriptor(
        "com.example.andcode.runtime.local.LocalRuntimeRollbackJournal",
    ) {
        element<String>("currentVersion")
        element<String>("targetVersion")
    }

    override fun deserialize(decoder: Decoder): LocalRuntimeRollbackJournal {
        var currentVersion: String? = null
        var targetVersion: String? = null
        decoder.decodeStructure(descriptor) {
            while (true) {
                // An index outside 0 and 1 fails the decode with UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    // If a key repeats, the later value overwrites the earlier one.
                    0 -> currentVersion = decodeStringElement(descriptor, 0)
                    1 -> targetVersion = decodeStringElement(descriptor, 1)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // A field that never arrived is still null here, so checkNotNull throws
        // IllegalStateException and no partial journal is built.
        return LocalRuntimeRollbackJournal(
            checkNotNull(currentVersion),
            checkNotNull(targetVersion),
        )
    }

    override fun serialize(encoder: Encoder, value: LocalRuntimeRollbackJournal) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.currentVersion)
            encodeStringElement(descriptor, 1, value.targetVersion)
        }
    }
}
