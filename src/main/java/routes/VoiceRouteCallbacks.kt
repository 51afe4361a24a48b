/*
 * The voice settings route's callbacks in this package: back (kind 8), the speech model's download,
 * cancel and delete (settings2's LanguageApplyAction and ServiceStopAction), and the assistant's
 * provider (kind 0) and model (kind 1).
 */
package routes

import android.content.Context
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import app.settings.ProviderAuthViewModel2
import app.settings.SettingsUiState
import app.settings2.LanguageApplyAction
import app.settings2.ServiceStopAction

class RouteNavigateCallbacks(private val navController: NavHostController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 8) navController.popBackStack()
    }
}

/** Kind 1 starts the speech model's download, kind 0 cancels it and deletes the model. */
internal typealias SettingsStateCallbacks = LanguageApplyAction

/** Context first: turns speech input off when the chosen language has no speech model. */
internal fun SettingsContextCallbacks(context: Context, viewModel: ProviderAuthViewModel2, state: State<SettingsUiState>): () -> Unit =
    ServiceStopAction(context, viewModel, state, 1)

/** View model first: speech input off, its service stopped, the language's model deleted. */
internal fun SettingsContextCallbacks(viewModel: ProviderAuthViewModel2, context: Context, state: State<SettingsUiState>): () -> Unit =
    ServiceStopAction(context, viewModel, state, 0)

class SettingsViewModelActions(private val viewModel: ProviderAuthViewModel2, private val kind: Int) : (String) -> Unit {
    override fun invoke(id: String) {
        when (kind) {
            0 -> viewModel.setAssistantProvider(id)
            1 -> viewModel.setAssistantModel(id)
        }
    }
}
