/*
 * Wraps System.currentTimeMillis as a function value, so code that takes any () -> Long clock can
 * use the real one.
 */
package app.runtime2

/** System clock time source. */
internal object CurrentTimeMillisRef : () -> Long {
  override fun invoke(): Long = System.currentTimeMillis()
}
