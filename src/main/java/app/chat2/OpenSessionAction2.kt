/*
 * Turns a clicked item into a switchServer call by pulling its session id, title and runtime id.
 * The fixed kind selects the item type: kind 0 takes a ChatUsageRow, 1 a ProjectActionRequest, 2 a
 * MessageSearchHit, and any other kind an ArchivedChat. The app, navigator and both UI-state
 * holders are passed through unchanged.
 */
package app.chat2

import app.archive.ArchivedChat
import app.inbox.ProjectActionRequest
import app.session.MessageSearchHit
import app.usage.ChatUsageRow
import com.dalvaro.andcode.AndCodeApplication
import app.navigation.AppNavigator
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import app.chat.ChatUiState

class OpenSessionAction2(
    private val app: AndCodeApplication,
    private val navigator: AppNavigator,
    private val selection: State<*>,
    private val onSelect: MutableState<*>,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            // The value must match the type for the kind, or the cast throws a ClassCastException.
            0 -> (value as ChatUsageRow).let { switchServer(app, navigator, selection, onSelect, it.ref.session.id, it.ref.session.title, it.ref.runtimeId) }
            1 -> (value as ProjectActionRequest).let { switchServer(app, navigator, selection, onSelect, it.sessionId, it.title, it.runtimeId) }
            // Each of the three casts is applied to the same value.
            2 -> switchServer(app, navigator, selection, onSelect, (value as MessageSearchHit).ref.session.id, (value as MessageSearchHit).ref.session.title, (value as MessageSearchHit).ref.runtimeId)
            else -> (value as ArchivedChat).let { switchServer(app, navigator, selection, onSelect, it.session.id, it.session.title, it.runtimeId) }
        }
    }
}
