package app.recent

/** A recently used entry; the recent lists sort newest first by [timestamp] (SessionComparator kind 3). */
data class RecentEntry(val timestamp: Long)
