/*
 * Reads a bound property through its selector: 0 reads ComposeHostView.composeLayoutDirection, and
 * any other value reads ValueHolder.value, casting the receiver to match.
 */
package app.bridge

import app.compose.ValueHolder
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KCallable
import kotlin.reflect.KProperty0

/** Bound property reference; [selector] chooses the value that [get] reads. */
class ValueGetter(
    flags: Int,
    @JvmField val selector: Int,
    owner: Class<*>,
    receiver: Any?,
    name: String,
    signature: String,
) : PropertyReference0(receiver, owner, name, signature, flags), KProperty0<Any?> {

    /**
     * Reflection.property0 supplies the KCallable used for reflective queries.
     */
    override fun computeReflected(): KCallable<*> = Reflection.property0(this)

    override fun get(): Any? {
        return when (selector) {
            0 -> (receiver as ComposeHostView).composeLayoutDirection
            else -> (receiver as ValueHolder).value
        }
    }

    /**
     * Calling the reference and reading it give the same value.
     */
    override fun invoke(): Any? = get()
}
