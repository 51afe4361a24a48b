/*
 * The settings page's folder-access switch (kind 21): turning it on starts the folder picker, whose result sets the
 * flag held in state; turning it off clears the flag.
 */
package app.launch

import androidx.compose.runtime.MutableState
import app.launcher.ResultLauncher

class LaunchAction(val launcher: ResultLauncher, val kind: Int, val state: MutableState<*>) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        if (value == true) launcher.launch(null) else (state as MutableState<Any?>).value = false
    }
}
