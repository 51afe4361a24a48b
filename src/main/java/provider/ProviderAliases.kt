/* The chat scaffold's (app/chat2/ChatScreenContent) names for the two provider view models it hands the NavHost. */
package provider

/** The provider settings' view model (the NavHost's settingsStore). */
typealias ProviderAuthViewModel = app.settings.ProviderAuthViewModel2

/** The android-setup route's provider sign-in view model (the NavHost's androidSetupRepository). */
typealias ProviderRepository = app.settings.ProviderAuthViewModel
