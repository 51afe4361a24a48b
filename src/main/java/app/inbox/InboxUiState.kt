/*
 * Immutable inbox screen state: pending content, four id sets, and an optional failure, all
 * defaulting empty.
 */
package app.inbox

data class InboxUiState(
	val content: PendingEvent = PendingEvent(emptyList(), emptyList(), emptyList()),
	val answeringIds: Set<String> = emptySet(),
	val stoppingIds: Set<String> = emptySet(),
	val sendingIds: Set<String> = emptySet(),
	val failedReplyIds: Set<String> = emptySet(),
	val failure: TimeRange? = null,
)
