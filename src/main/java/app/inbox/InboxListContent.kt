/*
 * Turns an InboxState into LazyColumn content. The class is itself a function of LazyListScope, so
 * one instance can be passed straight to a LazyColumn as its content. It holds the inbox state,
 * the UI state, the haptic helper and every item callback. Each section it emits hands its rows to
 * a different renderer along with only the callbacks that renderer accepts.
 */
package app.inbox

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.chat.ChatItemRenderer

// Section rendering for the inbox card list. Each non-empty section
// (approvals, running, finished) becomes a header item followed by one
// LazyColumn item per entry.

internal class InboxListContent(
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
) : (LazyListScope) -> Unit {
    /**
     * LazyColumn calls this with its scope. The three blocks run in order, and that order fixes
     * the on-screen order of the sections.
     */
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // When a list is empty, its header is not emitted either, so a section with zero
            // entries leaves no blank heading behind.
            if (state.pendingApprovals.isNotEmpty()) {
                // Header keys are fixed strings. They must differ from every itemKey, because
                // LazyColumn requires keys to be unique across the whole list, not just within one
                // section.
                item(key = "h-approvals") {
                    SectionHeader(
                        0,
                        state,
                    )
                }
                // Rows are keyed by itemKey so that scroll position and item state follow an entry
                // when it moves. Two entries with the same itemKey would break the uniqueness
                // rule.
                items(
                    state.pendingApprovals,
                    key = { it.itemKey },
                ) { item ->
                    ChatItemRenderer(
                        item = item,
                        onSelect = onSelect,
                        uiState = uiState,
                        haptic = haptic,
                        onApprove = onApprove,
                    )
                }
            }

            // Running rows get only the select and reject callbacks together with the UI state.
            if (state.running.isNotEmpty()) {
                item(key = "h-running") {
                    SectionHeader(1, state)
                }
                items(
                    state.running,
                    key = { it.itemKey },
                ) { item ->
                    SectionItems(
                        item,
                        uiState,
                        onSelect,
                        onReject,
                    )
                }
            }

            // Finished rows receive the remaining callbacks, plus haptic feedback.
            if (state.finished.isNotEmpty()) {
                item(key = "h-finished") {
                    SectionHeader(2, state)
                }
                items(
                    state.finished,
                    key = { it.itemKey },
                ) { item ->
                    FinishedItems(
                        item = item,
                        uiState = uiState,
                        onStop = onStop,
                        onSelect = onSelect,
                        haptic = haptic,
                        onRetry = onRetry,
                        onOpen = onOpen,
                        onDismiss = onDismiss,
                    )
                }
            }
        }
    }
}
