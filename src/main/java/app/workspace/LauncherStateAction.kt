/*
 * Starts an activity-result launcher after clearing the holder its result lands in (kind 14: the file import of the
 * voice settings; the launcher's result callback fills the holder again).
 */
package app.workspace

import androidx.compose.runtime.MutableState
import app.launcher.ResultLauncher

class LauncherStateAction(val launcher: ResultLauncher, val kind: Int, val state: MutableState<*>) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (state as MutableState<Any?>).value = null
        launcher.launch("*/*")
    }
}
