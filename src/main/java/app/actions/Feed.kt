/*
 * Groups an optional current entry with its history and the idea groups.
 */
package app.actions

data class Feed(
    val daily: Daily?,
    val history: List<Daily>,
    val groups: List<Group>
)
