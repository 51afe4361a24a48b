/*
 * Supplies the current wall-clock time in milliseconds when invoked.
 */
package app.adb

internal object CurrentTimeFunction : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()
}
