/*
 * Failure marker with an optional message; toString prints it under the name Failed.
 */
package app.runtime2

data class Failed2(val message: String?) : ServiceMarker {
    override fun toString(): String = "Failed(message=$message)"
}
