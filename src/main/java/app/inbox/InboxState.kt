/*
 * The inbox's content and its action kinds. InboxState holds the three sections in screen order:
 * approvals waiting for an answer, sessions that run or need attention, and finished sessions;
 * each row has a key unique across the list. An inbox action is an approval answer, a stop or a
 * reply; InboxUiState keeps the ids in flight per kind (answeringIds, stoppingIds, sendingIds).
 */
package app.inbox

data class InboxState(
    val pendingApprovals: List<InboxItem>,
    val running: List<InboxItem>,
    val finished: List<InboxItem>,
)

/** The same three sections, as SessionStateContinuation and InboxUiState name them. */
typealias PendingEvent = InboxState

interface InboxItem {
    val itemKey: String
}

enum class ActionKind { APPROVAL, STOP, REPLY }

/** The action kind under the name SessionUpdateJob and InboxUiState use. */
typealias TimeRange = ActionKind

/** The ids whose action of this kind is in flight. */
fun InboxUiState.selectSet(kind: ActionKind): Set<String> = when (kind) {
    ActionKind.APPROVAL -> answeringIds
    ActionKind.STOP -> stoppingIds
    ActionKind.REPLY -> sendingIds
}

fun InboxUiState.withSelection(kind: ActionKind, ids: Set<String>): InboxUiState = when (kind) {
    ActionKind.APPROVAL -> copy(answeringIds = ids)
    ActionKind.STOP -> copy(stoppingIds = ids)
    ActionKind.REPLY -> copy(sendingIds = ids)
}
