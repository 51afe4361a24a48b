/*
 * Builds one row of the running section. The row is marked as stopping while its session id is in
 * uiState.stoppingIds, and its placement changes are animated.
 */
package app.inbox

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.SectionItems(
    item: InboxItem,
    uiState: InboxUiState,
    onSelect: (InboxItem) -> Unit,
    onReject: (InboxItem) -> Unit,
) {
    val isStopping = uiState.stoppingIds.contains(item.session.id)
    // Both lambdas are remembered against their callback and the item, so the row receives the
    // same instances across recompositions until either one changes.
    val onClick = remember(onSelect, item) { { onSelect(item) } }
    val onStopClick = remember(onReject, item) { { onReject(item) } }
    RunningItemRow(
        item,
        isStopping,
        onClick,
        onStopClick,
        Modifier.animateItem(),
    )
}
