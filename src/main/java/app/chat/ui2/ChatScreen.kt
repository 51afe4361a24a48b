/*
 * Chat screen helpers shared by the archive list, and the archived-sessions screen itself.
 */
@file:JvmName("ChatScreenKt")

package app.chat.ui2

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.archive.AllChats
import app.archive.ArchiveUiState
import app.archive.ArchiveContentFactory
import app.archive.ArchivedChat
import app.archive.ComposableContent
import app.archive.ListSource
import app.archive.ShowStatusSnackbar
import app.archive.SomeChats
import com.dalvaro.andcode.R

/** Adds the chat's key to the selection, or removes it when it is already selected. */
fun toggleSelection(selection: MutableState<Set<String?>>, chat: ArchivedChat) {
    // The key can be null, since the selection is a set of nullable keys, and a null key toggles
    // like any other.
    val key = chat.key()
    // Tapping toggles membership: with {a} selected, tapping chat a gives {} and tapping chat b
    // gives {a, b}.
    selection.value = if (key in selection.value) selection.value - key else selection.value + key
}

/**
 * The archive route: archived chats of every runtime, each with a check box; restore or delete
 * the checked ones (all when none is checked). A tap opens the chat in the app, the reported outcome shows
 * as a snackbar and is then consumed. The two buttons' labels and the loading line are the first commit's
 * ComposableContent bodies, the empty line ArchiveContentFactory's.
 */
@Composable
fun ArchivedSessionsScreen(
    state: ArchiveUiState,
    onOpenSession: (ArchivedChat) -> Any?,
    onOpenOnDesktop: (ArchivedChat) -> Any?,
    onRestore: (ListSource) -> Any?,
    onDelete: (ListSource) -> Any?,
    onConsumeOutcome: () -> Any?,
    onBack: () -> Any?,
    onCreateSession: () -> Any?,
) {
    // Held with remember, not rememberSaveable, so the checks start empty whenever this composable
    // is recreated.
    val selection = remember { mutableStateOf(emptySet<String?>()) }
    // The snackbar host is kept across recompositions so the Scaffold and the outcome effect share
    // one instance.
    val snackbarHost = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Keyed on the outcome: each new outcome restarts the effect, cancelling one still showing.
    // Equal outcomes do not show again.
    LaunchedEffect(state.outcome) {
        ShowStatusSnackbar(state, snackbarHost, context) { onConsumeOutcome() }(this)
    }
    // Filtering the current list keeps its order and drops selected keys whose chats are no longer
    // in it.
    val chosen = state.chats.filter { it.key() in selection.value }
    // With nothing checked, the buttons act on the whole list. With three chats and none checked,
    // the source is AllChats of all three; with one checked, it is SomeChats of that one.
    val source: ListSource = if (chosen.isEmpty()) AllChats(state.chats) else SomeChats(chosen)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.archive_chat_count, state.chats.size)) },
                navigationIcon = { TextButton(onClick = { onBack() }) { Text(stringResource(R.string.back)) } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons stay off while an operation runs or the list is empty, so an empty
                // AllChats is never sent.
                val enabled = !state.busy && state.chats.isNotEmpty()
                // The source was built from the selection at this composition, so the selection is
                // cleared only after the callback has it. The delete button does the same.
                TextButton(onClick = { onRestore(source); selection.value = emptySet() }, enabled = enabled) {
                    ComposableContent.variant3.invoke(currentComposer, 0)
                }
                TextButton(onClick = { onDelete(source); selection.value = emptySet() }, enabled = enabled) {
                    ComposableContent.variant1.invoke(currentComposer, 0)
                }
            }
            when {
                // Loading is checked first, so an empty list that is still loading shows the
                // loading line, not the empty state.
                state.loading -> Box(Modifier.padding(16.dp)) { ComposableContent.variant15.invoke(currentComposer, 0) }
                state.chats.isEmpty() -> Column(Modifier.padding(16.dp)) {
                    // The label body takes a RowScope receiver, which the wrapping Row supplies as
                    // this.
                    Row { ArchiveContentFactory.filledTonalButtonLabel.invoke(this, currentComposer, 0) }
                    // Starting a new chat from the empty state goes through onCreateSession.
                    TextButton(onClick = { onCreateSession() }) { Text(stringResource(R.string.archive_home)) }
                }
                else -> LazyColumn {
                    // Rows are keyed by the same key as the selection, so a row keeps its state
                    // when chats are added or removed.
                    items(state.chats, key = { it.key() }) { chat ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onOpenOnDesktop(chat) }.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The box is checked when the chat's key is in the selection set, and
                            // tapping it toggles that key.
                            Checkbox(chat.key() in selection.value, { toggleSelection(selection, chat) })
                            Column(Modifier.weight(1f)) {
                                // A blank title shows the untitled-chat string instead.
                                Text(chat.session.title.ifBlank { stringResource(R.string.usage_untitled_chat) })
                                // Shows the agent's id when the chat has an agent, else its
                                // runtime id.
                                Text(chat.agent?.id ?: chat.runtimeId)
                            }
                            // This button calls onOpenSession, while a tap anywhere else on the
                            // row calls onOpenOnDesktop.
                            TextButton(onClick = { onOpenSession(chat) }) { Text(stringResource(R.string.archive_open_on_desktop)) }
                        }
                    }
                }
            }
        }
    }
}

// The history settings card's icons (settings/HistorySettingsContent builds each once and keeps it here).
@JvmField
var historyIcon: androidx.compose.ui.graphics.vector.ImageVector? = null

/**
 * Starts as null, so a reader sees null until the card first builds the icon.
 */
@JvmField
var eventIcon: androidx.compose.ui.graphics.vector.ImageVector? = null

// The router settings card's browser row icon (settings/RouterSettingsContent).
val openInBrowserIcon: androidx.compose.ui.graphics.vector.ImageVector
    get() = Icons.Filled.OpenInBrowser
