/*
 * Loads the settings data in one pass: it marks the store as loading, fetches the config plus
 * providers, commands and skills from the session, and then writes either all the results or the
 * failure message back into the store's state.
 */
package app.settings

import app.session.ActiveChatSession
import kotlinx.coroutines.flow.update

class ConfigLoadCoroutine(private val store: BrowserViewModel, private val forceRefresh: Boolean, private val configRepo: ActiveChatSession) {
    suspend operator fun invoke() {
        store.mutableState.update { it.copy(isLoading = true, forceOpen = forceRefresh, error = null) }
        // The config itself is required; providers, commands and skills fall back to empty lists.
        runCatching {
            // Kotlin has no four-element tuple, so providers and commands travel together as a
            // Pair inside the outer Triple and are unpacked again in onSuccess.
            Triple(
                configRepo.config(),
                runCatching { configRepo.configProviders() }.getOrDefault(emptyList()),
                runCatching { configRepo.commands() }.getOrDefault(emptyList())
            ).let { (config, providers, commands) ->
                Triple(config, Pair(providers, commands), runCatching { configRepo.skills() }.getOrDefault(emptyList()))
            }
        }.onSuccess { (config, providersAndCommands, skills) ->
            val (providers, commands) = providersAndCommands
            store.mutableState.update { it.copy(isLoading = false, configData = config.toString(), configProvidersData = providers, commandsData = commands, skillsData = skills) }
        }.onFailure { e ->
            store.mutableState.update { it.copy(isLoading = false, error = e.message) }
        }
    }
}
