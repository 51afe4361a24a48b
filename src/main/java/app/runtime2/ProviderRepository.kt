/*
 * Signs providers in and out on a chat backend for the settings screen: the sign-in methods of
 * each provider, an API key, an OAuth authorization with its code or its callback, and sign-out.
 * It keeps the custom providers and writes them into the local runtime's OpenCode config
 * ([configFile]), which the runtime reads again through [reload].
 * Koin builds it as ProviderRepository; the settings view model knows it as its auth service.
 */
package app.runtime2

import app.di.PreferenceLoader
import app.prefs.PreferenceStore
import app.session.ActiveChatSession
import app.settings.AuthStatus
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.io.File

class ProviderRepository(
    val preferences: PreferenceStore,
    private val configFile: File? = null,
    private val reload: suspend () -> Unit = {},
) {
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

    /** The stored custom providers (custom_providers); an unreadable list reads as none. */
    @Suppress("UNCHECKED_CAST")
    fun all(): List<CustomProvider> = PreferenceLoader(preferences, 6)() as List<CustomProvider>

    /** Drops the custom provider [providerId] from the stored list. */
    fun remove(providerId: String) = store(all().filterNot { it.id == providerId })

    /** Puts [provider] back into the stored list (replacing one with its id). */
    fun restore(provider: CustomProvider) = store(all().filterNot { it.id == provider.id } + provider)

    private fun store(providers: List<CustomProvider>) = PreferenceWriter(preferences, 0)(providers)

    /**
     * Writes the custom providers into the local runtime's opencode.json as OpenAI-compatible providers: an
     * entry or model that an earlier sync wrote and that is gone since is removed, the user's own entries stay.
     * What was written is recorded (synced_custom_provider_ids, synced_custom_provider_model_ids); when the
     * config changed, the runtime reloads it.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun syncCustomProviders() {
        val file = configFile ?: return
        val providers = all()
        val syncedIds = PreferenceLoader(preferences, 7)() as Set<String>
        val syncedModels = PreferenceLoader(preferences, 8)() as Map<String, Set<String>>
        var changed = false
        withContext(Dispatchers.IO) {
            McpConfigManager.updateJsonFile(file) { json ->
                val before = json.toString()
                val section = json.optJSONObject("provider") ?: JSONObject().also { json.put("provider", it) }
                (syncedIds - providers.map { it.id }.toSet()).forEach { section.remove(it) }
                providers.forEach { provider ->
                    val entry = section.optJSONObject(provider.id) ?: JSONObject()
                    val models = entry.optJSONObject("models") ?: JSONObject()
                    (syncedModels[provider.id].orEmpty() - provider.models.toSet()).forEach { models.remove(it) }
                    provider.models.forEach { models.put(it, models.optJSONObject(it) ?: JSONObject().put("name", it)) }
                    val options = (entry.optJSONObject("options") ?: JSONObject()).put("baseURL", provider.baseUrl)
                    section.put(provider.id, entry.put("npm", "@ai-sdk/openai-compatible").put("name", provider.name).put("options", options).put("models", models))
                }
                changed = json.toString() != before
            }
        }
        PreferenceWriter(preferences, 1)(providers.map { it.id }.toSet())
        PreferenceWriter(preferences, 2)(providers.associate { it.id to it.models.toSet() })
        if (changed) reload()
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
