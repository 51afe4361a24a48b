/*
 * Copies the set currently held in the given state into the view model's selectedChatIds,
 * replacing its previous value.
 */
package app.chat2

import androidx.compose.runtime.State
import app.inbox.ChatViewModel

/**
 * Pushes the current set of selected ids into the view model.
 */
internal suspend fun clearSelectionJob(
    repository: ChatViewModel,
    idsState: State<Set<String>>,
) {
    repository.selectedChatIds.value = idsState.value
}
