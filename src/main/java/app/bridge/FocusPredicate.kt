/*
 * Calls FocusDirections.requestFocus on the node passed in, using the stored direction's value;
 * both selector values run the same call.
 */
package app.bridge

import app.runtime.FocusDirectionArg
import app.runtime.FocusDirections
import app.runtime.FocusableNode
import kotlin.jvm.internal.Lambda

/** Requests focus on a focus node in [direction]; a `null` answer counts as success. */
class FocusPredicate(
    @JvmField val direction: FocusDirectionArg,
    @JvmField val selector: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * The argument must be a FocusableNode, otherwise the cast throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        return when (selector) {
            0 -> {
                val result = FocusDirections.requestFocus(p1 as FocusableNode, direction.value)
                result ?: true
            }
            else -> {
                val result = FocusDirections.requestFocus(p1 as FocusableNode, direction.value)
                result ?: true
            }
        }
    }
}
