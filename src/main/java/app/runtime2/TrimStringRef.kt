/*
 * A callable that trims surrounding whitespace, with one shared instance.
 */
package app.runtime2

class TrimStringRef {
    operator fun invoke(s: String): String = s.trim()

    companion object {
        val instance: TrimStringRef = TrimStringRef()
    }
}
