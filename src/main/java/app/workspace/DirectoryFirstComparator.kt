/*
 * Orders directory nodes before all others; ties return zero, so callers chain a name ordering.
 */
package app.workspace

import com.dalvaro.andcode.core.api.OpenCodeFileNode

internal class DirectoryFirstComparator : Comparator<OpenCodeFileNode> {
    override fun compare(left: OpenCodeFileNode, right: OpenCodeFileNode): Int {
        // false sorts before true, so a directory (false) precedes a file (true).
        return compareValues(left.type != "directory", right.type != "directory")
    }
}
