/*
 * A callable wrapper around File.isDirectory, with one shared instance.
 */
package app.runtime2

import java.io.File

class IsDirectoryRef {
    operator fun invoke(file: File): Boolean = file.isDirectory

    companion object {
        val instance: IsDirectoryRef = IsDirectoryRef()
    }
}
