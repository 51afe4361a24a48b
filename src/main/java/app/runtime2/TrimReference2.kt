/*
 * Function object that casts its input to String and returns it trimmed of surrounding whitespace;
 * TRIM is a shared instance.
 */
package app.runtime2

class TrimReference2 : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = (input as String).trim()

    companion object {
        val TRIM = TrimReference2()
    }
}
