/*
 * The provider rules the settings screen applies: a provider is keyless when the app keeps no API
 * key for it, so a custom provider saved without a key counts as signed in. Koin builds it as
 * RuntimeService; AppDefinitions and the settings view model know it as ProviderSettings and
 * ProviderPolicy.
 */
package app.runtime2

import app.prefs.PreferenceStore

class RuntimeService(private val preferences: PreferenceStore) {
    fun isKeyless(providerId: String): Boolean = providerId !in preferences.managedProviderApiKeys()
}

typealias ProviderSettings = RuntimeService
typealias ProviderPolicy = RuntimeService
