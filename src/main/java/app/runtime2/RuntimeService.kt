/*
 * The provider rules the settings screen applies: a provider is keyless when the app keeps no API
 * key for it, so a custom provider saved without a key counts as signed in. Koin builds it as
 * RuntimeService; AppDefinitions and the settings view model know it as ProviderSettings and
 * ProviderPolicy.
 */
package app.runtime2

import app.prefs.PreferenceStore
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class RuntimeService(private val preferences: PreferenceStore) {
    fun isKeyless(providerId: String): Boolean = providerId !in preferences.managedProviderApiKeys()

    // The provider keys as the custom-provider dialog reads and clears them
    /** Whether the app keeps an API key for [providerId]. */
    fun isStored(providerId: String): Boolean = !isKeyless(providerId)

    /** The kept API keys by provider id. */
    fun getConnectedModels(): Map<String, String> = preferences.managedProviderApiKeys()

    /** Keeps [apiKey] for [providerId], or forgets it when null. */
    fun save(providerId: String, apiKey: String?) {
        val keys = getConnectedModels().let { if (apiKey == null) it - providerId else it + (providerId to apiKey) }
        preferences.prefs.edit()
            .putString("provider_api_keys", Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), keys))
            .apply()
    }
}

typealias ProviderSettings = RuntimeService
typealias ProviderPolicy = RuntimeService
