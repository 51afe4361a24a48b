/*
 * Function object that treats a File as acceptable only when it exists as a directory.
 */
package app.runtime2

import java.io.File

object DirectoryCheck : (File) -> Boolean {
    override fun invoke(dir: File): Boolean = dir.isDirectory
}
