package app.provider

/** The settings view model that runs provider sign-in (the chat route's provider-auth actions). */
typealias ProviderAuthViewModel = app.settings.ProviderAuthViewModel2
