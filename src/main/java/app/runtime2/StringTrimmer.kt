/*
 * Function object that trims leading and trailing whitespace from a string.
 */
package app.runtime2

object StringTrimmer : (String) -> String {
    override fun invoke(p1: String): String = p1.trim()
}
