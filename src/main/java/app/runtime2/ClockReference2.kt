package app.runtime2

/**
 * Supplier of epoch milliseconds; each call rereads the wall clock, which can jump.
 */
internal object ClockReference2 : () -> Long { override fun invoke() = System.currentTimeMillis() }
