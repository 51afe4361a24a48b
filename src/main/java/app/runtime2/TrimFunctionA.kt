/*
 * String-to-string function object that strips leading and trailing whitespace.
 */
package app.runtime2

private object TrimFunctionA : (String) -> String {
    override fun invoke(value: String) = value.trim()
}
