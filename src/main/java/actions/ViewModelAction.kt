/* The chat scaffold's provider setup dialog's connect callback (kind 20): selects the chosen runtime for the chat. */
package actions

import app.chat.ChatViewModel
import app.workspace.ConnectionViewModel

class ViewModelAction(val connectionViewModel: ConnectionViewModel, val kind: Int, val chatViewModel: ChatViewModel) : (Any?) -> Any? {
    override fun invoke(runtimeId: Any?): Any? {
        connectionViewModel.selectRuntime(runtimeId as String)
        return Unit
    }
}
