/*
 * A singleton function object that always returns null, for places that expect a () -> Any?
 * supplier.
 */
package app.util

object NullSupplier : () -> Any? {
    override fun invoke(): Any? = null
}
