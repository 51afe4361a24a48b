/*
 * Applies an archive or delete operation to the chosen chats through SessionGroupArchiver, matched
 * against the groups the repository returns. It folds the per-chat results into the view model's
 * state: succeeded chats leave the list, busy clears, and an ArchiveOutcome records the counts and
 * the first failure. Follow-up loading or refreshing runs only when at least one chat succeeded.
 */
package app.archive

import app.session.ActiveChatSession
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

internal class ArchiveSyncer(
    private val viewModel: SessionViewModel,
    private val sessions: Collection<ArchivedChat>,
    private val operation: SessionOperation,
    private val action: HistoryAction,
) {
    suspend operator fun invoke() {
        val result = viewModel.repository.invoke() as List<ActiveChatSession>
        // Copies the targets into a list before handing them to the archiver.
        val sessions = sessions.toList()
        val results =
            coroutineScope {
                SessionGroupArchiver(
                    chats = sessions,
                    allSessions = result,
                    operation = operation,
                )(this)
            }
        val succeeded = results
            .filter { it.failure == null }
            .map { it.chat }
        val firstFailure = results.firstOrNull { it.failure != null }
        // A HashSet of keys gives a constant-time membership check for each chat when filtering
        // the list.
        val succeededKeys = succeeded.mapTo(HashSet(), ArchivedChat::key)
        // The update lambda works on the latest state, so chats that are not in succeededKeys stay
        // in the list. For example, 5 results with 3 successes give succeeded = 3 and failed = 2.
        viewModel.stateFlow.update {
            it.copy(
                chats = it.chats.filterNot { chat -> chat.key() in succeededKeys },
                busy = false,
                outcome =
                ArchiveOutcome(
                    action = action,
                    succeeded = succeeded.size,
                    failed =
                    results.size - succeeded.size,
                    failure =
                    firstFailure?.failure,
                    errorMessage = firstFailure?.errorMessage,
                ),
            )
        }
        // Archive passes the succeeded chats to the loader and Delete passes them to the
        // refresher. With no successes, neither runs.
        if (succeeded.isNotEmpty()) {
            when (action) {
                HistoryAction.Archive -> viewModel.loader.invoke(succeeded)
                HistoryAction.Delete -> viewModel.refresher.invoke(succeeded)
            }
        }
    }
}
