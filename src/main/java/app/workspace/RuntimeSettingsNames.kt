package app.workspace

/** The connection view model under the name the runtime settings actions (ServiceActionHandler) use. */
typealias RuntimeSettingsViewModel = ConnectionViewModel

/** The folder picker's state as ServiceActionHandler names it. */
typealias PathBrowserState = FolderPickerState

/** The connection form under the name FormActionHandler saves it by. */
typealias FingerprintStep = ConnectionForm
