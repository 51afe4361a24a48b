/*
 * Chat screen helpers shared by the archive list.
 */
@file:JvmName("ChatScreenKt")

package app.chat.ui2

import androidx.compose.runtime.MutableState
import app.archive.ArchivedChat

/** Adds the chat's key to the selection, or removes it when it is already selected. */
fun toggleSelection(selection: MutableState<Set<String?>>, chat: ArchivedChat) {
    val key = chat.key()
    selection.value = if (key in selection.value) selection.value - key else selection.value + key
}
