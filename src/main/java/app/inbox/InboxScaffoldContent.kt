/*
 * Chooses what a scaffold body shows: the empty inbox view or the card list. Invoke takes the
 * scaffold's inner padding and applies it to whichever view is shown. The list also gets side and
 * bottom content padding and fixed spacing between cards. Its content is an InboxListContent
 * remembered against every input, so LazyColumn sees the same content lambda until one of those
 * inputs changes.
 */
package app.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.theme.SpacingDefaults

internal class InboxScaffoldContent(
    private val state: InboxState,
    private val onSelect: (InboxItem) -> Unit,
    private val uiState: InboxUiState,
    private val haptic: app.files.HapticHelper,
    private val onApprove: (InboxItem, String?, Boolean) -> Unit,
    private val onReject: (InboxItem) -> Unit,
    private val onStop: (InboxItem) -> Unit,
    private val onRetry: (InboxItem, String?) -> Unit,
    private val onOpen: (InboxItem) -> Unit,
    private val onDismiss: (InboxItem) -> Unit,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The empty view appears only when all three lists are empty. A single entry in any list
        // shows the list instead, so the list never renders with no items at all.
        val isEmpty = state.pendingApprovals.isEmpty() && state.running.isEmpty() && state.finished.isEmpty()
        if (isEmpty) {
            EmptyInboxState(
                modifier = Modifier.fillMaxSize().padding(padding),
            )
        } else {
            // The "inbox-list" test tag lets UI tests find the list node.
            val modifier = Modifier.fillMaxSize().padding(padding).testTag("inbox-list")
            val horizontal = SpacingDefaults.ScreenPadding
            // No top padding is set, so the first header starts right at the scaffold's inner
            // edge.
            val paddingValues = PaddingValues(
                start = horizontal,
                end = horizontal,
                bottom = SpacingDefaults.ListBottomPadding,
            )
            val arrangement = Arrangement.spacedBy(SpacingDefaults.Medium)
            // The keys cover every constructor argument, and leaving one out would let the list
            // keep a stale value for it. Since state is a key, an InboxState that compares unequal
            // to the previous one yields a new InboxListContent, and the LazyColumn re-runs its
            // content.
            val calculation = remember(
                state,
                onSelect,
                uiState,
                haptic,
                onApprove,
                onReject,
                onStop,
                onRetry,
                onOpen,
                onDismiss,
            ) {
                InboxListContent(
                    state = state,
                    onSelect = onSelect,
                    uiState = uiState,
                    haptic = haptic,
                    onApprove = onApprove,
                    onReject = onReject,
                    onStop = onStop,
                    onRetry = onRetry,
                    onOpen = onOpen,
                    onDismiss = onDismiss,
                )
            }
            // The remembered instance can serve as content because InboxListContent is a
            // LazyListScope function.
            LazyColumn(
                modifier = modifier,
                contentPadding = paddingValues,
                verticalArrangement = arrangement,
                content = calculation,
            )
        }
    }
}
