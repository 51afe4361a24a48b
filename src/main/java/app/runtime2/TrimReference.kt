/*
 * Function object that strips leading and trailing whitespace from a string.
 */
package app.runtime2

object TrimReference : (String) -> String { override fun invoke(p0: String): String = p0.trim() }
