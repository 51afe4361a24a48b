/*
 * Function object that is true when the string has any character, whitespace included.
 */
package app.runtime2

internal object IsNotEmptyFunction : (String) -> Boolean {
    override fun invoke(value: String) = value.isNotEmpty()
}
