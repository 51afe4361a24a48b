/*
 * Supplies the system wall-clock time in milliseconds as a callable.
 */
package app.usage

object CurrentTimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

    /** The wall clock, as the usage view model names its default time source. */
    val CURRENT_TIME: CurrentTimeMillisFunction get() = this
}
