/*
 * Supplies the system wall-clock time in milliseconds as a callable.
 */
package app.usage

object CurrentTimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
