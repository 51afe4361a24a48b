package app.runtime2

/** Where BangunWebProvider keeps its key: the app's managed provider API keys. */
typealias CredentialStore = app.chat.ui.AppSettingsStore
