/*
 * Abstract base for a color space identified by an id, a non-empty name and a packed Long model;
 * subclasses supply component ranges, packing, conversion and luminance, while equality, hashing
 * and toString use all three identity values.
 */
package colorspace

import util.HashUtils

abstract class ColorSpace(
    val spaceId: Int,
    val name: String,
    val model: Long,
) {
    abstract fun getMinValue(component: Int): Float

    abstract fun getMaxValue(component: Int): Float

    open fun isUnbounded(): Boolean = false

    abstract fun packColor(red: Float, green: Float, blue: Float): Long

    abstract fun convertTo(red: Float, green: Float, blue: Float, alpha: Float, space: ColorSpace): Long

    abstract fun getLuminance(red: Float, green: Float, blue: Float): Float

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val c = other as ColorSpace
        // The model is compared with ColorValue.equalsRaw, not ==, so which raw Long values count
        // as equal is up to that helper.
        return spaceId == c.spaceId && name == c.name && ColorValue.equalsRaw(model, c.model)
    }

    override fun hashCode(): Int {
        val result = name.hashCode() * 31
        return HashUtils.combine(result, 31, model) + spaceId
    }

    override fun toString(): String =
        "$name (id=$spaceId, model=${ColorValue.toStringRaw(model)})"

    init {
        require(name.length != 0) {
            "The name of a color space cannot be null and must contain at least 1 character"
        }
        // Runs after the property initializers; ids outside -1 through 63, such as 64, throw
        // IllegalArgumentException.
        require(spaceId in -1..63) { "The id must be between -1 and 63" }
    }
}
