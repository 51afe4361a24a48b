package app.store

import app.settings.ProviderAuthViewModel
import app.settings.ProviderAuthViewModel2

/** The navigation graph's names for the two provider-auth view models MainActivity builds. */
typealias SettingsStore = ProviderAuthViewModel2
typealias AndroidSetupRepository = ProviderAuthViewModel
