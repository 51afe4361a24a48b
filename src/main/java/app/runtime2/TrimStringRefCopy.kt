/*
 * A callable that trims surrounding whitespace, with one shared instance.
 */
package app.runtime2

class TrimStringRefCopy {
    operator fun invoke(s: String): String = s.trim()

    companion object {
        val instance: TrimStringRefCopy = TrimStringRefCopy()
    }
}
