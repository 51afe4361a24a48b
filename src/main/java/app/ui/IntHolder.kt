/*
 * Mutable box for one Int, read and written through element.
 */
package app.ui

class IntHolder(
    @JvmField
    var element: Int
) {
    /**
     * hashCode is not overridden, so the suffix is the identity hash.
     */
    override fun toString(): String = "IntRef(element = $element)@${hashCode().toString(16)}"
}
