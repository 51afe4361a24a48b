/*
 * Wraps ArchiveSyncer in NonCancellable. This way the operation, and the state update that clears
 * busy and records the outcome, still complete when the calling coroutine is cancelled.
 */
package app.archive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class ArchiveSyncLauncher(
    private val viewModel: SessionViewModel,
    private val sessions: Collection<ArchivedChat>,
    private val operation: SessionOperation,
    private val action: HistoryAction,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Runs to the end even if the caller is cancelled.
        withContext(NonCancellable) {
            ArchiveSyncer(
                viewModel = viewModel,
                sessions = sessions,
                operation = operation,
                action = action,
            )()
        }
    }
}
