/*
 * Remembers in c the last o0_2 read through scope.b(r0_2.a). Equality and hashing depend only on
 * the identity of callback b, so two instances wrapping the same lambda compare equal.
 */
package app.ui.layout

import C0.c_2
import C0.g_2

class x_2(
    val b: (o0_2?) -> Unit,
) : c_2 {
    var c: o0_2? = null

    // Calls the callback whenever the observed modifier-local value changes.
    override fun k(scope: g_2) {
        val value = scope.b(r0_2.a) as o0_2?
        if (value != c) {
            c = value
            b(value)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is x_2) return false
        if (other.b !== b) return false

        return true
    }

    override fun hashCode(): Int = b.hashCode()
}
