/*
 * Orders several kinds of list elements, with kind choosing the element type and the key it sorts
 * by. Branches that pass b before a sort in descending order, so true, later or larger values come
 * first. The other branches sort in ascending order. Each branch casts both arguments, so the
 * caller must pass only elements of the type that its kind expects.
 */
package app.session

import app.session.MessageSearchHit
import app.session.RuntimeSessionRef
import app.adb.LaunchableAppInfo
import app.picker.PickerItem
import app.recent.RecentEntry
import com.dalvaro.andcode.core.api.OpenCodeSession
import java.io.File
import java.util.Locale

// One class for several list orderings; kind picks which one applies.
class SessionComparator(
    val kind: Int
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        when (kind) {
            // Search hits with a title match come before hits without one.
            0 -> compareValues((b as MessageSearchHit).titleMatch, (a as MessageSearchHit).titleMatch)
            1 -> compareValues((a as Map.Entry<*, *>).key as String, (b as Map.Entry<*, *>).key as String)
            // An updated time is used when present; otherwise the created time. Newest sessions
            // come first.
            2 -> compareValues(
                (b as RuntimeSessionRef).session.time.updated ?: b.session.time.created,
                (a as RuntimeSessionRef).session.time.updated ?: a.session.time.created
            )
            3 -> compareValues((b as RecentEntry).timestamp, (a as RecentEntry).timestamp)
            4 -> compareValues(
                (b as OpenCodeSession).time.updated ?: b.time.created,
                (a as OpenCodeSession).time.updated ?: a.time.created
            )
            // Sorts plainly by file name, so the comparison is case-sensitive.
            5 -> compareValues((a as File).name, (b as File).name)
            // Labels are lowercased with Locale.ROOT, so the order ignores case and does not
            // depend on the device locale.
            6 -> compareValues(
                (a as LaunchableAppInfo).label.lowercase(Locale.ROOT),
                (b as LaunchableAppInfo).label.lowercase(Locale.ROOT)
            )
            7 -> compareValues((a as PickerItem).name, (b as PickerItem).name)
            // Regex matches are sorted by where they start in the input.
            8 -> compareValues((a as MatchResult).range.first, (b as MatchResult).range.first)
            else -> compareValues(
                (b as OpenCodeSession).time.updated ?: b.time.created,
                (a as OpenCodeSession).time.updated ?: a.time.created
            )
        }
}
