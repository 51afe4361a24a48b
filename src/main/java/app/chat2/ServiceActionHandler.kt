/*
 * Handles zero-argument runtime callbacks. Kinds 0 and 1 send restart or install-and-start actions
 * through the runtime client's context. Any other kind saves the current path browser path to
 * history and resets the browser to a fresh state.
 */
package app.chat2

import app.workspace.PathBrowserState
import app.workspace.RuntimeSettingsViewModel
import s3.RuntimeComponent
import app.runtime2.startRuntimeService as sendInstallAction
import app.runtime2.startRuntimeService as sendRuntimeAction

/**
 * Local runtime actions selected by [kind]: 0 restarts the runtime, 1 installs and starts it,
 * any other value leaves the current folder of the path browser.
 */
class ServiceActionHandler(
    val viewModel: RuntimeSettingsViewModel,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val viewModel = viewModel
        when (kind) {
            0 -> {
                val client = viewModel.runtimeClient
                sendRuntimeAction(client.context, "com.example.andcode.local.RESTART")
            }
            1 -> {
                // Only the OPEN_CODE component is requested, and the trailing false is passed
                // unchanged to sendInstallAction.
                val components = setOf(RuntimeComponent.OPEN_CODE)
                val client = viewModel.runtimeClient
                sendInstallAction(client.context, "com.example.andcode.local.INSTALL_AND_START", components, false)
            }
            else -> {
                val path = viewModel.pathState.value.path
                // At "/" the call does nothing, so the root folder is never added to history or
                // reset.
                if (path != "/") {
                    // The path is recorded before pathState is replaced, because the new default
                    // state no longer holds it.
                    viewModel.addPathToHistory(path)
                    viewModel.resetListing()
                    viewModel.pathState.value = PathBrowserState()
                }
            }
        }
        return Unit
    }
}
