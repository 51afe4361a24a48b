/*
 * Builds a drawer column with two parts: a weighted scrolling area holding header, projects,
 * workspace choice, new-chat, usage, promo and chat-history blocks, and a bottom navigation row
 * pinned beneath it. Keyboard visibility, derived from the IME inset, both hides that row and,
 * together with the query, triggers a scroll to the measured history search field. The chat
 * selection lives in the caller's `padding` state: the toolbar, history list and action helpers
 * all read it, and they clear or replace it wholesale. `multiSelect` switches the area under the
 * search field between the selection toolbar and the trimmed-query action row.
 */
package app.chat2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import components.DrawerHeader
import components.DrawerNavButton
import components.HistorySearchField
import components.NewChatButton
import components.PromoBanner
import components.SearchActionRow
import components.SelectionToolbar
import components.UsageIndicator
import drawer.ChatHistoryList
import drawer.ProjectsSection
import drawer.WorkspaceSelector
import app.files.HapticHelper
import kotlin.math.roundToInt

/**
 * Drawer content: projects, usage, chat history with search and selection actions,
 * and a bottom navigation row that is hidden while the keyboard is open.
 */
@Composable
internal fun SearchScreen(query: MutableState<String>, items: List<MessagePart>, hint: String, selectedIds: Set<String>, onQueryChange: (String) -> Unit, onSubmit: (String) -> Unit, onClearQuery: (String) -> Unit, isLoading: MutableState<Boolean>, errorText: MutableState<String>, suggestions: List<String>, title: String, onItemClick: (String) -> Unit, onBack: () -> Unit, minCount: Int, maxCount: Int, showHeader: Boolean, showBanner: Boolean, onBanner: () -> Unit, chips: List<MessagePart>, multiSelect: Boolean, singleSelect: Boolean, onChipClick: (String) -> Unit, onChipRemove: (String) -> Unit, onChipAdd: (String) -> Unit, textFieldState: HapticHelper, icon: (Set<String>, Boolean) -> Unit, onTrailingClick: (String) -> Unit, onSearch: (String, String, String) -> Unit, tag: String, padding: MutableState<Set<String>>, onIconClick: MutableState<Boolean>, isLoadingSearch: MutableState<Boolean>) {
    val scrollState = rememberScrollState()
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    // True while the software keyboard takes up space at the bottom.
    val keyboardVisible = remember(ime, density) { derivedStateOf { ime.getBottom(density) > 0 } }
    // Position of the history search field inside the scrolling column.
    val searchFieldOffset = remember { mutableIntStateOf(0) }
    // The effect restarts whenever keyboard visibility or the query changes. It scrolls only while
    // both are active, to the offset recorded at the Box below. If chips is empty that Box never
    // lays out, so the offset stays 0 and the scroll goes to the top.
    LaunchedEffect(keyboardVisible.value, query.value) {
        if (keyboardVisible.value && query.value.isNotEmpty()) {
            scrollState.animateScrollTo(searchFieldOffset.intValue)
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // weight(1f) gives the scrolling column all height the navigation row does not use, which
        // keeps that row at the bottom.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(scrollState).padding(top = 6.dp),
        ) {
            DrawerHeader()
            // Query, clear and expand events from this section are reported with the fixed key
            // "projects".
            ProjectsSection(
                items,
                hint,
                selectedIds.contains("projects"),
                { onQueryChange("projects") },
                onSubmit,
                { onClearQuery("projects") },
                isLoading.value,
                {
                    // Closing the section also empties errorText, so old error text is not shown
                    // when it is opened again.
                    isLoading.value = !isLoading.value
                    if (!isLoading.value) errorText.value = ""
                },
                errorText.value,
                { errorText.value = it },
            )
            // With one suggestion or none there is nothing to switch between, so the selector is
            // left out.
            if (suggestions.size > 1) {
                WorkspaceSelector(suggestions, title, onItemClick)
            }
            NewChatButton(onBack)
            // Taps on the usage indicator go through the same onClearQuery callback that the
            // navigation buttons use, with the key "usage".
            UsageIndicator(minCount, maxCount, { onClearQuery("usage") })
            if (showHeader) {
                PromoBanner(showBanner, onBanner)
            }
            // The search field, toolbar, action row and history list all depend on there being at
            // least one chip.
            if (chips.isNotEmpty()) {
                Box(
                    modifier = Modifier.onGloballyPositioned {
                        // The y position is in the scrolling content's pixel coordinates, the same
                        // units animateScrollTo takes; 412.6 px is stored as 413.
                        searchFieldOffset.intValue = it.positionInParent().y.roundToInt()
                    },
                ) {
                    HistorySearchField(
                        query.value,
                        { text -> updateHistoryQuery(text, multiSelect, chips, query, padding) },
                    )
                }
                if (multiSelect) {
                    // The set's first id is matched to a chip. If the selection is empty or that
                    // id has no chip, selectedChat is null and the toolbar gets no rename action.
                    val selectedChat = padding.value.firstOrNull()?.let { id -> chips.firstOrNull { it.id == id } }
                    SelectionToolbar(
                        padding.value.size,
                        singleSelect,
                        { padding.value = emptySet() },
                        { deleteSelectedChats(onChipClick, onChipRemove, padding) },
                        { moveSelectedChats(onChipAdd, padding, onIconClick) },
                        { shareSelectedChats(textFieldState, icon, singleSelect, padding) },
                        selectedChat?.let { chat -> { renameChat(chat, isLoadingSearch, padding) } },
                    )
                }
                // The row needs non-whitespace text and no selection mode; a query of "  foo " is
                // shown and sent as "foo", read again at click time.
                if (query.value.isNotBlank() && !multiSelect) {
                    SearchActionRow(
                        query.value.trim(),
                        { onTrailingClick(query.value.trim()) },
                    )
                }
                // Selection changes from the list come back through the setter lambda, which
                // replaces the whole selection set.
                ChatHistoryList(
                    chips,
                    query.value,
                    padding.value,
                    multiSelect,
                    selectedIds,
                    onQueryChange,
                    { action ->
                        handleHistoryAction(action, textFieldState, icon, isLoadingSearch, padding, onChipClick, onChipAdd)
                    },
                    { chat -> openChatFromHistory(onSearch, chat) },
                    { padding.value = it },
                    tag,
                )
            }
        }
        // derivedStateOf only signals when the boolean flips, so inset changes while the keyboard
        // animates cause recomposition only when the bottom inset crosses zero.
        if (!keyboardVisible.value) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.42f))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // All four buttons share one weight(1f) modifier, so they split the row width
                // equally.
                val weight = Modifier.weight(1f)
                // Each button sends its own route key through onClearQuery.
                DrawerNavButton(Icons.Outlined.Home, stringResource(2131755176), weight, { onClearQuery("home") })
                DrawerNavButton(Icons.Outlined.List, stringResource(2131755946), weight, { onClearQuery("library") })
                DrawerNavButton(Icons.Outlined.Settings, stringResource(2131756588), weight, { onClearQuery("settings") })
                DrawerNavButton(Icons.Outlined.Info, stringResource(2131755948), weight, { onClearQuery("help") })
            }
        }
    }
}
