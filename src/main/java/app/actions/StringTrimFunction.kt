/*
 * A (String) -> String function that returns its input with surrounding whitespace trimmed.
 */
package app.actions

object StringTrimFunction : (String) -> String {
    override fun invoke(str: String): String {
        return str.trim()
    }
}
