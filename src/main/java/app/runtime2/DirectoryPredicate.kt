/*
 * A stateless function object that accepts a File only when it is a directory.
 */
package app.runtime2

import java.io.File

object DirectoryPredicate : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return file.isDirectory
    }
}
