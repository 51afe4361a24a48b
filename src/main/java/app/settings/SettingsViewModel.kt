package app.settings

/** The settings screen's view model: the one that merges the settings into SettingsUiState. */
typealias SettingsViewModel = ProviderAuthViewModel2
