/*
 * Supplies the current wall-clock time in milliseconds as a plain function value.
 */
package app.runtime2

private object ClockReference : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
