/*
 * Handles a string chosen in the settings UI according to kind. Kind 0 stores it as the assistant
 * runtime id; any other kind passes it to selectWorkspacePath.
 */
package app.settings2

import app.settings.ProviderAuthViewModel2 as ProviderAuthViewModel
import app.util.HashUtils
import kotlinx.coroutines.flow.update

private class RuntimeSelectionHandler(
    private val viewModel: ProviderAuthViewModel,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(runtimeId: String) {
        when (kind) {
            0 -> {
                // A blank id becomes null, so "  " clears the selection and compares equal to a
                // missing stored id.
                val nextRuntimeId = runtimeId.takeIf { it.isNotBlank() }
                val prefs = viewModel.preferences.prefs
                val previousRuntimeId = prefs.getString("assistant_runtime_id", null)
                // A different runtime invalidates the stored provider, model and workspace.
                if (previousRuntimeId != nextRuntimeId) {
                    prefs.edit().putString("assistant_provider_id", null).apply()
                    prefs.edit().putString("assistant_model_id", null).apply()
                    prefs.edit().putString("assistant_workspace_path", null).apply()
                }
                HashUtils.putString(prefs, "assistant_runtime_id", nextRuntimeId)
                // The version is bumped even when the id is unchanged, so reselecting the same
                // runtime still signals a change.
                viewModel.refreshVersion.update { it + 1 }
            }
            else -> {
                viewModel.setWorkspacePath(runtimeId)
            }
        }
    }
}
