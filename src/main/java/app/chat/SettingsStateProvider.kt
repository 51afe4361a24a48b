package app.chat

import androidx.compose.runtime.State

/**
 * Reads a collected state holder when invoked, so a screen gets the current value at each call rather than at build time
 * (the settings screen reads AppSettingsState through it once per setting). [kind] tells the graph's holders apart.
 */
class SettingsStateProvider(val state: State<*>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = state.value
}

/** The navigation graph's name for the same reader. */
typealias ChatStateAction = SettingsStateProvider
