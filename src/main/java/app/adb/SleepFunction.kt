/*
 * Blocks the calling thread for the given number of milliseconds.
 */
package app.adb

internal object SleepFunction : Function1<Number, Unit> {
    override fun invoke(p1: Number) {
        Thread.sleep(p1.toLong())
    }
}
