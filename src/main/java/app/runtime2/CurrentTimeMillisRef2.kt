/*
 * Function object returning the current wall-clock time in epoch milliseconds.
 */
package app.runtime2

internal object CurrentTimeMillisRef2 : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
