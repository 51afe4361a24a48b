/*
 * Presents a JSON object to kotlinx.serialization as a map structure under the JsonObject serial
 * name. Most element queries are forwarded to the descriptor of a String-to-JsonElement map
 * serializer.
 */
package json

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

internal object JsonObjectDescriptor : SerialDescriptor {
    override val serialName: String = "kotlinx.serialization.json.JsonObject"

    @OptIn(ExperimentalSerializationApi::class)
    override val kind: SerialKind get() = StructureKind.MAP

    /**
     * This map descriptor answers for element count, index lookup, child descriptors, annotations
     * and optionality, so the object reports the same shape as a plain map.
     */
    private val delegate = MapSerializer(String.serializer(), JsonElementSerializer).descriptor

    override val isInline: Boolean get() = delegate.isInline
    override val annotations: List<out Annotation> = emptyList<Annotation>()
    override val elementsCount: Int get() = delegate.elementsCount

    override fun getElementIndex(name: String): Int = delegate.getElementIndex(name)
    override fun getElementDescriptor(index: Int): SerialDescriptor = delegate.getElementDescriptor(index)
    /**
     * Element names are just the index as text, so index 0 is named "0".
     */
    override fun getElementName(index: Int): String = index.toString()
    override fun getElementAnnotations(index: Int): List<out Annotation> = delegate.getElementAnnotations(index)
    /**
     * Always non-nullable, whatever the delegate would report.
     */
    override val isNullable: Boolean get() = false
    override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)
}
