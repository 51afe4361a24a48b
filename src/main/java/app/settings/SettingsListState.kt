package app.settings

/** A settings list's load state; only the loaded rows are rendered (DispatchingAction kind 12). */
sealed interface SettingsListState {
    data class Loaded(val items: List<Any?>) : SettingsListState
}
