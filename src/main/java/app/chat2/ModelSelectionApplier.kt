/*
 * Checks the saved provider, model and agent against what the provider settings currently list and
 * pushes the result into the session config. The provider and model ids are kept only together,
 * when the model exists under that provider. The agent is kept only if an agent with that name is
 * listed.
 */
package app.chat2

import androidx.compose.runtime.State
import app.chat.ChatViewModel
import app.settings.SettingsUiState
import app.chat.ui.AppSettingsState
import kotlinx.coroutines.CoroutineScope

class ModelSelectionApplier(
    private val controller: ChatViewModel,
    private val providersState: State<SettingsUiState>,
    private val selectionState: State<AppSettingsState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val providers = providersState.value.providers
        val selection = selectionState.value
        // If the provider is missing or lacks modelId, selectedModel is null and both ids become
        // null, so an existing provider without that model also loses its id.
        val selectedModel = providers.firstOrNull { it.id == selection.providerId }?.models?.get(selection.modelId)
        val providerId = selection.providerId?.takeIf { selectedModel != null }
        val modelId = selection.modelId?.takeIf { selectedModel != null }
        val agentName = selection.agentId?.takeIf { name ->
            providersState.value.agents.any { it.name == name }
        }
        controller.updateSessionConfig(
            providerId,
            modelId,
            agentName,
            selectedModel?.limit?.context ?: 0L,
            selectedModel?.speedTierId,
            selectedModel?.speedTierDefault == true,
            selectedModel?.speedTierDescription,
        )
    }
}
