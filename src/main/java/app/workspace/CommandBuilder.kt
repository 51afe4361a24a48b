/*
 * A no-argument callback over one MutableState holder of the navigation graph or of a screen; kind picks what it does
 * with the holder: 2 flips a Boolean (a card's header), 11-13 and 28 close a dialog, 15, 17 and 29 open one, 14 and 16 read
 * the holder's current value (the selected workspace, the folder-access flag of the settings page). The settings page
 * (Java) names it CommandBuilder, the Kotlin callers StateAction.
 */
package app.workspace

import androidx.compose.runtime.MutableState

class CommandBuilder(val state: MutableState<*>, val kind: Int) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        val holder = state as MutableState<Any?>
        when (kind) {
            2 -> holder.value = holder.value != true
            11, 12, 13, 28 -> holder.value = false
            14, 16 -> return holder.value
            else -> holder.value = true
        }
        return Unit
    }
}

typealias StateAction = CommandBuilder
