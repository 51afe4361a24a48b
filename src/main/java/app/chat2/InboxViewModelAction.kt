package app.chat2

import app.inbox.InboxChat
import app.inbox.InboxViewModel

/** The inbox's row selection (kind 0): adds the session row to the view model's selection, or takes it out. */
class InboxViewModelAction(
    val kind: Int,
    val viewModel: InboxViewModel,
) : (Any?) -> Unit {
    override fun invoke(chat: Any?) {
        viewModel.toggleSelected(chat as InboxChat)
    }
}
