/*
 * A one-argument callback over two captured values; kind picks what it does with the argument:
 * 21 is the settings page's folder-access switch (on starts the folder picker, off clears the flag
 * held in the state; the graph builds it as LaunchAction), 22 stores the chosen language tag in
 * the settings store (the settings page), 24 hands the picked project to the project opener and
 * shows it on the workspace-detail route (the workspaces screen).
 */
package app.dispatch

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import app.launcher.ResultLauncher
import app.chat.ui.AppSettingsStore

class CaseDispatch(val first: Any?, val kind: Int, val second: Any?) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            21 -> if (value == true) (first as ResultLauncher).launch(null) else (second as MutableState<Any?>).value = false
            22 -> (first as AppSettingsStore).setLanguage(value as String)
            24 -> {
                (first as (Any?) -> Any?).invoke(value)
                (second as NavController).navigate("workspace-detail")
            }
            else -> throw IllegalArgumentException("no dispatch of kind $kind")
        }
    }
}
