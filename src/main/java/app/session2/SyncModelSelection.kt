/*
 * Runs one reconciliation pass over a runtime catalog snapshot. It picks a provider and model from
 * the connected providers and writes them through the settings store only when they differ from
 * the stored pair, then does the same for the agent name. The model step and the agent step are
 * independent, so a null model result still lets the agent be corrected. Both comparisons use the
 * one settings snapshot read at the start.
 */
package app.session2

import app.chat.ModelSelection
import app.session.RuntimeCatalogState
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.defaultAgentName
import com.dalvaro.andcode.core.api.selectablePrimaryAgents

/**
 * Reconcile the user's persisted model/agent preferences against the catalogs that the running
 * server publishes, and only write when something actually changed. Keeps the current provider
 * when it is connected; otherwise, when no complete selection is stored, falls back to a
 * connected recent `provider/model`, the `opencode` provider, then the first connected provider.
 * Agent selection is kept if still valid, otherwise falls back to the runtime default.
 */
internal class SyncModelSelection(
    private val application: AndCodeApplication,
) {
    suspend fun run(state: RuntimeCatalogState) {
        // Without a health result the catalog is treated as not yet available, and nothing is read
        // or written.
        if (state.health == null) return
        val settings = application.settings()
        val providers = state.providers
        val agents = state.agents
        val settingsState = settings.state.value
        val currentProviderId = settingsState.providerId
        val currentModelId = settingsState.modelId
        // Despite the name, this holds the ids of connected providers. connectedModels is the
        // matching provider objects in catalog order, and that order decides the last fallback
        // below.
        val connectedModelIds = providers.connected.toSet()
        val connectedModels =
            providers.all.filter { provider -> provider.id in connectedModelIds }
        val recentModels = settings.preferenceStore.recentModels()
            .map { ModelSelection(it.substringBefore('/'), it.substringAfter('/', "")) }

        val resolvedModel: ModelSelection? =
            if (connectedModels.isEmpty()) {
                // With no connected providers the stored selection is left untouched.
                null
            } else if (currentProviderId != null && currentProviderId in connectedModelIds) {
                val currentProviderModels =
                    findProviderModels(connectedModels, currentProviderId)
                val currentModelCandidate =
                    when {
                        // The stored model wins if the current provider still offers it. Otherwise
                        // the provider's catalog default is used if offered, or else its first
                        // model whose status is null or "active". If none qualifies, the model
                        // becomes null.
                        currentModelId != null && currentModelId in currentProviderModels ->
                            currentModelId
                        else -> providers.default[currentProviderId]
                            ?.takeIf { it in currentProviderModels }
                            ?: currentProviderModels.values
                                .firstOrNull { it.status == null || it.status == "active" }
                                ?.id
                    }
                ModelSelection(currentProviderId, currentModelCandidate)
            } else if (currentProviderId != null &&
                currentProviderId.isNotBlank() &&
                currentModelId != null &&
                currentModelId.isNotBlank()
            ) {
                // A complete stored pair whose provider is not connected is kept as is. For
                // example, provider "x" with model "y" while only "opencode" is connected leaves
                // both unchanged.
                null
            } else {
                // This is the first recent entry whose provider is connected and whose non-blank
                // model that provider still offers.
                val preferredRecentModel =
                    recentModels
                        .asSequence()
                        .mapNotNull { recent ->
                            recent.modelId
                                ?.takeIf { it.isNotBlank() && recent.providerId in connectedModelIds }
                                ?.let { recent.providerId to it }
                        }
                        .firstOrNull { (providerId, modelId) ->
                            modelId in findProviderModels(connectedModels, providerId)
                        }
                val fallbackProviderId =
                    preferredRecentModel?.first
                        ?: DefaultProviderId.takeIf { it in connectedModelIds }
                        ?: connectedModels.firstOrNull()?.id
                val providerModels = findProviderModels(connectedModels, fallbackProviderId)
                val preferredRecentModelId =
                    preferredRecentModel
                        ?.second
                        ?.takeIf {
                            fallbackProviderId == preferredRecentModel.first && it in providerModels
                        }
                ModelSelection(
                    fallbackProviderId,
                    preferredRecentModelId
                        ?: fallbackProviderId?.let { providers.default[it] }
                            ?.takeIf { it in providerModels }
                        ?: providerModels.values
                            .firstOrNull { it.status == null || it.status == "active" }
                            ?.id,
                )
            }
        // A write happens only when the provider or model differs from the stored pair, so a pass
        // over an unchanged catalog writes nothing.
        if (resolvedModel != null &&
            (
                resolvedModel.providerId != currentProviderId ||
                    resolvedModel.modelId != currentModelId
            )
        ) {
            settings.selectRecentModel(
                providerId = resolvedModel.providerId,
                modelId = resolvedModel.modelId,
            )
        }

        val validAgents = agents.selectablePrimaryAgents()
        val currentAgentName = settingsState.agentId
        // A stored agent name survives only if it matches one of the selectable primary agents. A
        // null or unknown name is replaced by the runtime default.
        val resolvedAgent =
            currentAgentName?.takeIf { name -> validAgents.any { it.name == name } }
                ?: agents.defaultAgentName()
        if (resolvedAgent != currentAgentName) {
            settings.setAgentId(resolvedAgent)
        }
    }

    private companion object {
        const val DefaultProviderId = "opencode"
    }
}

/** The models of the provider [providerId] among [providers], keyed by model id; none when it is not there. */
private fun findProviderModels(providers: List<OpenCodeProvider>, providerId: String?): Map<String, OpenCodeModel> =
    providers.firstOrNull { it.id == providerId }?.models.orEmpty()
