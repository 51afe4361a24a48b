/*
 * Helpers of the connection screen's actions. openWorkspace opens a folder as a working folder.
 */
package app.inbox

import app.connection.ConnectionRepository
import app.runtime2.ChatController

object AndCodeUtils {
    /**
     * Adds [path] to the saved working folders (as ConnectionViewModel.addWorkingDir does) unless it
     * is the [workspace] open already or saved before; the controller's chat is left as it is.
     */
    @Suppress("UNUSED_PARAMETER")
    fun openWorkspace(path: String, repository: ConnectionRepository, chat: ChatController?, workspace: String?) {
        if (path == workspace) return
        val store = repository.store
        store.serverPaths = store.serverPaths.filter { it != path }
        if (path !in store.customPaths) store.customPaths = store.customPaths + path
    }
}
