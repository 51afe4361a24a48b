/*
 * Maps a value using the stored file: kind 0 casts it to File and returns a path, and other kinds
 * cast it to Long.
 */
package app.runtime2

import java.io.File

internal class FileMapper(
    private val file: File,
    private val kind: Int,
) : Function1<Any, Any?> {
    override fun invoke(value: Any): Any? {
        return when (kind) {
            0 -> (value as File).relativeTo(file).path
            else -> mapFileValue(file, value as Long)
        }
    }
}
