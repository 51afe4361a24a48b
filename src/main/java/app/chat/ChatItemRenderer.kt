/*
 * Draws one lazy-list row for several different screens from a single class. It stores a list plus
 * four untyped slots, and an integer kind decides how the slots are cast and which row composable
 * receives them. Callers build one renderer per list and call Content with the item scope and an
 * index, which must be valid for the stored list. A slot holding the wrong type for the kind fails
 * only when Content casts it. Rows that animate placement reach animateItem through the passed
 * item scope.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.common.ActionPair
import app.editor.EditorSession
import app.editor.EditorViewModel
import app.files.FileNodeRow
import app.settings.McpUiState
import app.mcp.McpViewModel
import app.question.QuestionCard
import app.settings.McpServerItem
import app.settings.PermissionEntry
import app.settings.PermissionHeader
import app.settings.PermissionHighlight
import app.settings.PermissionSelection
import app.theme.Dimens
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders one row of a lazy list. [kind] picks the row type:
 * 0 pending questions, 1 models, 2 permission entries, 3 MCP servers, anything else file nodes.
 */
internal class ChatItemRenderer(
    private val list: List<Any?>,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) {
    /**
     * Lets permission lists pass named arguments, then reorders them into the slot layout that the
     * kind-2 branch reads: reply first, toggle second, selection third, scope fourth. Kind is
     * always fixed to 2.
     */
    constructor(
        list: List<PermissionEntry>,
        onToggle: (PermissionEntry) -> Unit,
        selection: PermissionSelection,
        coroutineScope: CoroutineScope,
        onReply: suspend (PermissionEntry, String) -> Unit,
    ) : this(list, onReply, onToggle, selection, coroutineScope, 2)

    @Composable
    fun Content(itemScope: LazyItemScope, index: Int) {
        when (kind) {
            0 -> {
                val question = list[index] as PendingQuestionUi
                QuestionCard(
                    question,
                    first as (PendingQuestionUi, Int, String) -> Unit,
                    second as (PendingQuestionUi) -> Unit,
                    third as (PendingQuestionUi) -> Unit,
                    fourth as (PendingQuestionUi) -> Unit,
                )
            }
            1 -> {
                val entry = list[index] as ModelEntry
                val model = entry.model
                // A row is selected only when both ids match the first two slots. For example,
                // provider "a" with model "x" is not selected when the slots hold "a" and "y".
                val selected = entry.provider.id == (first as String?) && entry.model.id == (second as String?)
                val onSelect = third as (String, String) -> Unit
                val onFavorite = fourth as (String, String) -> Unit
                ModelRow(
                    model,
                    selected,
                    true,
                    { onSelect(entry.provider.id, entry.model.id) },
                    { onFavorite(entry.provider.id, entry.model.id) },
                )
            }
            2 -> {
                val entry = list[index] as PermissionEntry
                val onReply = first as suspend (PermissionEntry, String) -> Unit
                val onToggle = second as (PermissionEntry) -> Unit
                val selection = third as PermissionSelection
                val coroutineScope = fourth as CoroutineScope
                // animateItem is an extension on LazyItemScope, so it is reached through the given
                // itemScope to animate this row's placement changes.
                Column(
                    modifier = with(itemScope) { Modifier.animateItem() },
                    verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
                ) {
                    PermissionHeader(entry.group, { onToggle(entry) })
                    // Selection is checked by the request id held in the selection's id set, not
                    // by the entry object.
                    val selected = selection.selectedIds.contains(entry.request.id)
                    val label = stringResource(2131755745)
                    var modifier: Modifier = Modifier
                    // Only selected rows get the content description, so accessibility services
                    // hear the label only for them.
                    if (selected) {
                        modifier = modifier.semantics { contentDescription = label }
                    }
                    Box(modifier) {
                        // The reply suspends, so it is launched in the scope from the fourth slot.
                        // The card's first two callback arguments are dropped in favour of the
                        // captured entry.
                        PermissionRequestCard(
                            entry.request,
                            onReply = { _, _, response -> coroutineScope.launch { onReply(entry, response) } },
                        )
                        // The highlight is placed inside the same Box after the card, so it is
                        // drawn over it.
                        if (selected) {
                            PermissionHighlight()
                        }
                    }
                }
            }
            3 -> {
                val server = list[index] as McpServer
                val viewModel = first as McpViewModel
                val onOpen = second as (McpServer) -> Unit
                val editingServer = third as MutableState<McpServer?>
                val uiState = fourth as State<McpUiState>
                // These flags are read from the current state value on each recomposition and
                // passed through unchanged.
                val isLoading = uiState.value.isLoading
                val isRefreshing = uiState.value.isRefreshing
                val isSaving = uiState.value.isSaving
                // Extra actions are only offered for servers listed as actionable.
                val extraActions = if (uiState.value.actionableServers.contains(server.name)) {
                    // The first action authenticates through the view model. The second only
                    // stores the server in editingServer.
                    ActionPair({ viewModel.authenticate(server) }, { editingServer.value = server })
                } else {
                    null
                }
                McpServerItem(
                    server,
                    { viewModel.toggle(server) },
                    { viewModel.restart(server) },
                    { viewModel.remove(server) },
                    {
                        // The view model selection is made before the caller's callback, so it is
                        // already set by the time onOpen runs.
                        viewModel.select(server)
                        onOpen(server)
                    },
                    isLoading,
                    isRefreshing,
                    isSaving,
                    extraActions,
                )
            }
            else -> {
                val node = list[index] as OpenCodeFileNode
                val isFirst = index == 0
                // isLast uses the first slot's lastIndex, not the stored list's, so that slot must
                // match the row list in length. With three nodes, only index 2 is last.
                val isLast = index == (first as List<*>).lastIndex
                val onNodeClick = second as (OpenCodeFileNode) -> Unit
                // Directories cannot be opened in the editor.
                val onOpen: ((Boolean) -> Unit)? =
                    if ((third as EditorSession?) != null && node.type != "directory") {
                        val editor = fourth as EditorViewModel
                        // The row's boolean is passed straight to openFile as its preview flag.
                        val open: (Boolean) -> Unit = { preview -> editor.openFile(node, preview) }
                        open
                    } else {
                        null
                    }
                FileNodeRow(
                    node,
                    isFirst,
                    isLast,
                    { onNodeClick(node) },
                    onOpen,
                    with(itemScope) { Modifier.animateItem() },
                )
            }
        }
    }
}
