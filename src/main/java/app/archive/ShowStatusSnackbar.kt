/*
 * Suspending block that turns the archive state's latest restore or delete outcome into a snackbar
 * message, waits for the snackbar to finish and then calls onDone.
 */
package app.archive

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/** Shows restore/delete result as a snackbar, then calls onDone. */
class ShowStatusSnackbar(
    private val viewModel: ArchiveUiState,
    private val snackbarHost: SnackbarHostState,
    private val context: Context,
    private val onDone: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no outcome there is nothing to report, and onDone is not called either.
        val outcome = viewModel.outcome ?: return
        val resources = context.resources
        val failureCount = outcome.failureCount
        val action = outcome.action
        // Full success uses a plural resource, with successCount as both the quantity and the
        // format argument. Any failure switches to a message that carries the failure count and a
        // reason.
        val msg = if (failureCount == 0) {
            resources.getQuantityString(
                if (action == HistoryAction.Archive) 2131623944 else 2131623943,
                outcome.successCount,
                outcome.successCount
            )
        } else {
            context.getString(
                if (action == HistoryAction.Archive) 2131755174 else 2131755166,
                failureCount,
                when (outcome.failureReason) {
                    // The server's reason it cannot do this (a V1 OpenCode server restores no archived chat).
                    FailureKind.UNSUPPORTED -> outcome.errorMessage ?: context.getString(2131755172)
                    // Null and FAILED reasons both use the outcome's errorMessage and fall back to
                    // a generic string resource when it is null.
                    null, FailureKind.ERROR -> outcome.errorMessage ?: context.getString(2131755628)
                }
            )
        }
        // showSnackbar suspends until the snackbar is dismissed, so onDone runs only after it is
        // gone.
        snackbarHost.showSnackbar(msg)
        onDone()
    }
}
