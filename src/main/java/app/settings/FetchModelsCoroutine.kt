/*
 * Fetches the spec for providerId and opens the add dialog with its fields filled in. A null spec
 * calls viewModel.reset(), and a thrown error stores its message.
 */
package app.settings

import app.runtime2.ProviderRegistry
import kotlinx.coroutines.flow.update

private suspend fun fetchModelsCoroutine(
    registry: ProviderRegistry,
    providerId: String,
    viewModel: McpViewModel,
) {
    runCatching { registry.fetchSpec(providerId) }
        .onSuccess { typed ->
            if (typed == null) {
                viewModel.reset()
                return@onSuccess
            }
            val script = typed.script
            // A null scriptPath or argument becomes an empty string. The arguments are joined by
            // spaces, so ["-y","pkg"] becomes "-y pkg". The environment becomes KEY=VALUE lines,
            // so {A=1,B=2} becomes "A=1\nB=2".
            val scriptPath = typed.scriptPath ?: ""
            val argument = typed.argument?.joinToString(" ") { it } ?: ""
            val environment = typed.environment.entries.joinToString("\n") { "${it.key}=${it.value}" }
            // script fills both addName and editingName, the joined arguments go into addCommand,
            // and scriptPath goes into addUrl.
            viewModel.state.update {
                it.copy(
                    addName = script,
                    addCommand = argument,
                    addUrl = scriptPath,
                    addHeaders = environment,
                    editingName = script,
                    editingEnvironment = typed.config,
                    showAddDialog = true,
                )
            }
        }
        .onFailure { error ->
            viewModel.state.update { it.copy(error = error.message) }
        }
}
