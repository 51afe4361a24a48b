/*
 * The file filter of the transcript scan: the CLI's transcript files (*.jsonl) directly in a
 * project folder. [kind] is the scan's filter number; 3 is the transcript filter.
 */
package app.runtime2

import java.io.File
import java.io.FileFilter

class ClaudeFileFilter(private val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean = kind == 3 && file.isFile && file.extension == "jsonl"
}
