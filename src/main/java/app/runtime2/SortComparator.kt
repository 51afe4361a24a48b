/*
 * One comparator handles several element types, and field picks both the type and the ordering.
 * Each branch casts both arguments, so passing elements of another type throws ClassCastException.
 * Field 4, field 6 and any value above 6 select the remaining orderings.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeSkill
import java.io.File

class SortComparator(
    val field: Int,
) : Comparator<Any?> {
    override fun compare(
        a: Any?,
        b: Any?,
    ): Int =
        when (field) {
            // This comparison ignores case by lowercasing with Locale.ROOT, so "b.txt" sorts
            // before "C.txt".
            0 -> {
                val f1 = a as File
                val f2 = b as File
                (compareValues(
                    f1.name.lowercase(java.util.Locale.ROOT),
                    f2.name.lowercase(java.util.Locale.ROOT),
                ))
            }
            // The arguments are swapped to sort descending, so counts 5 and 2 put the count of 5
            // first.
            1 -> {
                val c1 = a as ImportedProjectCount
                val c2 = b as ImportedProjectCount
                (compareValues(c2.count, c1.count))
            }
            2 -> {
                val cmd1 = a as OpenCodeCommand
                val cmd2 = b as OpenCodeCommand
                (compareValues(cmd1.name, cmd2.name))
            }
            3 -> {
                val s1 = a as OpenCodeSkill
                val s2 = b as OpenCodeSkill
                (compareValues(s1.name, s2.name))
            }
            // This comparison is case-sensitive, so "Zed" sorts before "alpha" because uppercase
            // letters come first.
            4 -> {
                val t1 = a as File
                val t2 = b as File
                (compareValues(t1.name, t2.name))
            }
            // Sessions sort ascending by updatedMillis, so the oldest comes first.
            5 -> {
                val sess1 = a as DiscoveredClaudeSession
                val sess2 = b as DiscoveredClaudeSession
                (compareValues(
                    sess1.updatedMillis,
                    sess2.updatedMillis,
                ))
            }
            6 -> {
                val e1 = a as File
                val e2 = b as File
                (compareValues(e1.name, e2.name))
            }
            else -> {
                // Depth is the number of separator characters in the pair's file path. Sorting is
                // descending, so "a/b/c" (depth 2) comes before "a/b" (depth 1).
                val aDepth =
                    (a as kotlin.Pair<File, *>).first.path.count {
                        it ==
                            java.io.File.separatorChar
                    }
                val bDepth =
                    ((b as kotlin.Pair<File, *>).first as File).path.count {
                        it == java.io.File.separatorChar
                    }
                (compareValues(bDepth, aDepth))
            }
        }
}
