/*
 * The session drawer's (SearchScreen) actions on the chat history and its selection. The selection
 * is the caller's state of chat ids; each action reads it and clears or replaces it wholesale.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import app.common.filterSessions
import app.files.HapticHelper
import app.files.UiEvent
import drawer.HistoryAction
import drawer.HistoryActionKind

/** A chat as the drawer's history lists it: the app's session summary. */
typealias MessagePart = app.home.SessionSummary

/**
 * Takes the history query's new [text]. In selection mode the selection keeps only the chats that
 * still match it, so no hidden chat stays selected.
 */
fun updateHistoryQuery(
    text: String,
    multiSelect: Boolean,
    chats: List<MessagePart>,
    query: MutableState<String>,
    selection: MutableState<Set<String>>,
) {
    query.value = text
    if (multiSelect && text.isNotBlank()) {
        val visible = filterSessions(text, chats).mapTo(HashSet()) { it.id }
        selection.value = selection.value.filterTo(LinkedHashSet()) { it in visible }
    }
}

/** Opens [chat] through the drawer's open callback (id, project path, title). */
fun openChatFromHistory(open: (String, String, String) -> Unit, chat: MessagePart) {
    open(chat.id, chat.projectPath, chat.title)
}

/** Selects [chat] alone and raises the rename dialog's flag. */
fun renameChat(chat: MessagePart, renaming: MutableState<Boolean>, selection: MutableState<Set<String>>) {
    selection.value = setOf(chat.id)
    renaming.value = true
}

/** Deletes every selected chat ([delete]), drops it from the caller's list ([remove]) and clears the selection. */
fun deleteSelectedChats(delete: (String) -> Unit, remove: (String) -> Unit, selection: MutableState<Set<String>>) {
    val ids = selection.value
    selection.value = emptySet()
    for (id in ids) {
        delete(id)
        remove(id)
    }
}

/** Hands every selected chat to [move], clears the selection and lowers [flag]. */
fun moveSelectedChats(move: (String) -> Unit, selection: MutableState<Set<String>>, flag: MutableState<Boolean>) {
    val ids = selection.value
    selection.value = emptySet()
    flag.value = false
    ids.forEach(move)
}

/**
 * Pins the selected chats, or unpins them when all of them are pinned already ([allPinned]), as
 * the drawer's pin button does: TickSelectionAction plays a tick and clears the selection.
 */
internal fun shareSelectedChats(
    haptics: HapticHelper,
    pin: (Set<String>, Boolean) -> Unit,
    allPinned: Boolean,
    selection: MutableState<Set<String>>,
) {
    TickSelectionAction(haptics, pin, allPinned, selection).invoke()
}

/** Runs a chat row's menu choice on that one chat. */
internal fun handleHistoryAction(
    action: HistoryAction,
    haptics: HapticHelper,
    pin: (Set<String>, Boolean) -> Unit,
    renaming: MutableState<Boolean>,
    selection: MutableState<Set<String>>,
    delete: (String) -> Unit,
    move: (String) -> Unit,
) {
    val chat = action.chat
    when (action.kind) {
        HistoryActionKind.PIN -> {
            haptics.performHaptic(UiEvent.TICK)
            pin(setOf(chat.id), !chat.pinned)
        }
        HistoryActionKind.RENAME -> renameChat(chat, renaming, selection)
        HistoryActionKind.DELETE -> {
            haptics.performHaptic(UiEvent.CONFIRM)
            selection.value = selection.value - chat.id
            delete(chat.id)
        }
        HistoryActionKind.MOVE -> move(chat.id)
    }
}
