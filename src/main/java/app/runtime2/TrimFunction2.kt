/*
 * Shared function instance that trims surrounding whitespace.
 */
package app.runtime2

private class TrimFunction2 private constructor() : (String) -> String {
    override fun invoke(s: String) = s.trim()

    companion object {
        val INSTANCE = TrimFunction2()
    }
}
