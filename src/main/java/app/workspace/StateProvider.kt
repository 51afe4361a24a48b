/*
 * A one-argument callback that stores its argument in a MutableState holder (kind 18: the project picked on the
 * workspaces screen becomes the selected workspace that the workspace-detail and code-viewer routes read).
 */
package app.workspace

import androidx.compose.runtime.MutableState

class StateProvider(val state: MutableState<*>, val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        (state as MutableState<Any?>).value = value
    }
}

/** The workspaces screen's name for the same callback (it opens the picked project). */
typealias ProjectOpener = StateProvider
