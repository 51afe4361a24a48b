/*
 * Signs providers in and out on a chat backend for the settings screen: the sign-in methods of
 * each provider, an API key, an OAuth authorization with its code or its callback, and sign-out.
 * Koin builds it as ProviderRepository; the settings view model knows it as its auth service.
 */
package app.runtime2

import app.prefs.PreferenceStore
import app.session.ActiveChatSession
import app.settings.AuthStatus
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class ProviderRepository(val preferences: PreferenceStore) {
    suspend fun authMethods(connection: ActiveChatSession): Map<String, List<ProviderAuthMethod>> =
        connection.providerAuthMethods()

    suspend fun submitApiKey(connection: ActiveChatSession, providerId: String, apiKey: String): AuthStatus =
        statusOf(connection.setProviderApiKey(providerId, apiKey))

    suspend fun authorize(
        connection: ActiveChatSession,
        providerId: String,
        methodIndex: Int,
        inputs: Map<String, String>,
    ): ProviderAuthAuthorization = connection.authorizeProvider(providerId, methodIndex, inputs)

    /** Completes an OAuth sign-in with the code the user pasted. */
    suspend fun submitCode(connection: ActiveChatSession, providerId: String, methodIndex: Int, code: String): AuthStatus =
        statusOf(connection.completeProviderOAuth(providerId, methodIndex, code))

    /** Completes an automatic OAuth sign-in, which the server finishes through its own callback. */
    suspend fun awaitCallback(connection: ActiveChatSession, providerId: String, methodIndex: Int): AuthStatus =
        statusOf(connection.completeProviderOAuth(providerId, methodIndex, null))

    suspend fun disconnectProvider(connection: ActiveChatSession, providerId: String): Boolean =
        connection.removeProviderAuth(providerId)

    // h-chat2: the custom providers the user added, kept as a JSON list under "custom_providers"
    /** The stored custom providers; an unreadable list reads as none. */
    fun all(): List<CustomProvider> =
        preferences.prefs.getString("custom_providers", null)?.takeIf { it.isNotBlank() }
            ?.let { runCatching { json.decodeFromString(ListSerializer(CustomProvider.serializer()), it) }.getOrNull() }
            .orEmpty()

    /** Drops the custom provider [providerId] from the stored list. */
    fun remove(providerId: String) = store(all().filterNot { it.id == providerId })

    /** Puts [provider] back into the stored list (replacing one with its id). */
    fun restore(provider: CustomProvider) = store(all().filterNot { it.id == provider.id } + provider)

    private fun store(providers: List<CustomProvider>) {
        preferences.prefs.edit()
            .putString("custom_providers", json.encodeToString(ListSerializer(CustomProvider.serializer()), providers))
            .apply()
    }

    private fun statusOf(connected: Boolean): AuthStatus =
        if (connected) AuthStatus.CONNECTED else AuthStatus.DISCONNECTED

    companion object {
        /** Reads the stored provider settings, tolerating fields a newer version added. */
        val json: Json = Json { ignoreUnknownKeys = true }
    }
}

/** The same class under the names AppDefinitions and the settings view model give it. */
typealias RuntimeSettings = ProviderRepository
typealias ProviderAuthService = ProviderRepository
