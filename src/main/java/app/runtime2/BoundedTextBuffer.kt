/*
 * Keeps only the newest maxLength characters appended and drops the oldest; truncated turns true
 * once any text is dropped.
 */
package app.runtime2

internal class BoundedTextBuffer(
    private val maxLength: Int,
) {
    private val buffer = StringBuilder()
    var truncated: Boolean = false
        private set

    @Synchronized
    fun append(chars: CharArray, count: Int) {
        buffer.appendRange(chars, 0, count)
        if (buffer.length > maxLength) {
            // With maxLength 5, "abcd" plus "efg" is 7 characters, and deleting 2 leaves "cdefg".
            buffer.delete(0, buffer.length - maxLength)
            truncated = true
        }
    }
}
