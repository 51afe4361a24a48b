/*
 * Converts GitHubReleaseAsset to and from a four-field structure through kotlinx.serialization's
 * composite encoder and decoder. The fields are name, size, browser_download_url and digest. The
 * descriptor fixes each field's name and index, and childSerializers supplies the matching
 * per-field serializer. deserialize accepts the fields in any order until the decoder reports it
 * is done. serialize always writes all four fields in index order, 0 to 3.
 */
package app.runtime2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.UnknownFieldException

@OptIn(InternalSerializationApi::class)
object GitHubReleaseAssetDtoSerializer : GeneratedSerializer<GitHubReleaseAsset> {
    /**
     * Element indices 0 to 3 here must match the indices used in childSerializers, deserialize and
     * serialize. Every element is marked as not optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dalvaro.andcode.runtime.local.LocalRuntimeReleaseClient.GitHubReleaseAssetDto", this, 4).apply {
            addElement("name", false)
            addElement("size", false)
            addElement("browser_download_url", false)
            addElement("digest", false)
        }

    /**
     * The order matches the descriptor's indices, and only digest (index 3) accepts null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), Long.serializer(), String.serializer(), String.serializer().nullable)

    override fun deserialize(decoder: Decoder): GitHubReleaseAsset {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // Each decoded field ORs in its own bit (1, 2, 4, 8), so input with only name and size
        // leaves the mask at 3.
        var bitMask = 0
        var name: String? = null
        var size: Long = 0L
        var browserDownloadUrl: String? = null
        var digest: String? = null
        var running = true
        while (running) {
            // The decoder may return indices in any order. DECODE_DONE ends the loop, and any
            // index outside 0 to 3 throws UnknownFieldException.
            when (val index = composite.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> running = false
                0 -> { name = composite.decodeStringElement(desc, 0); bitMask = bitMask or 1 }
                1 -> { size = composite.decodeLongElement(desc, 1); bitMask = bitMask or 2 }
                2 -> { browserDownloadUrl = composite.decodeStringElement(desc, 2); bitMask = bitMask or 4 }
                // The current digest is passed as the previous value, and an explicit null in the
                // input leaves digest null.
                3 -> { digest = composite.decodeNullableSerializableElement(desc, 3, String.serializer(), digest); bitMask = bitMask or 8 }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        // If name or browser_download_url never appeared in the input, the non-null assertion
        // throws here. A missing size stays 0.
        return GitHubReleaseAsset(name!!, size, browserDownloadUrl!!, digest)
    }

    override fun serialize(
        encoder: Encoder,
        value: GitHubReleaseAsset,
    ) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeStringElement(desc, 0, value.name)
        composite.encodeLongElement(desc, 1, value.size)
        composite.encodeStringElement(desc, 2, value.downloadUrl)
        // A null digest is written as an encoded null rather than being skipped.
        composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.digest)
        composite.endStructure(desc)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
