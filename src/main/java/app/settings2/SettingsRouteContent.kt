/*
 * Renders one of three settings routes chosen by caseIndex. Depending on the case, owner supplies
 * either an Android Context or a ProviderAuthViewModel2. Each branch collects state flows into
 * Compose state and starts a one-time load on first composition. It then wires the screen's
 * callbacks to the store or view model, and to the NavHostController for forward and back
 * navigation.
 */
package app.settings2

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.browser.openExternalUrl
import app.inbox.CodexAgentSettingsScreen
import app.inbox.ModelVisibilityScreen
import app.runtime2.AccountScreen
import app.settings.ProviderAuthActions
import app.settings.ProviderAuthViewModel
import app.settings.ProviderAuthViewModel2
import app.ui.LambdaViewModelFactory
import com.dalvaro.andcode.AndCodeApplication

class SettingsRouteContent(
  private val owner: Any,
  private val navigator: NavHostController,
  private val caseIndex: Int,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Cases 0 and 1 cast owner to Context, and the else case casts it to ProviderAuthViewModel2,
    // so a mismatched owner throws ClassCastException during composition.
    when (caseIndex) {
      0 -> {
        val context = owner as Context
        val app = context.applicationContext as AndCodeApplication
        val store = app.codexAgent()
        val state by store.stateView.collectAsState()
        // The fixed key keeps one sign-in view model per key in the surrounding
        // ViewModelStoreOwner, so recompositions reuse it instead of building a new one.
        val signInModel: ProviderAuthViewModel = viewModel(
          key = "settings-agent-codex-sign-in",
          factory = LambdaViewModelFactory { ProviderAuthViewModel(store.stateHolder, store::sync) },
        )
        val signInState by signInModel.state.collectAsState()
        // Because the effect is keyed on Unit, refresh runs once when this branch enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit) { app.codexAgent().refresh() }
        CodexAgentSettingsScreen(
          state = state,
          signInState = signInState,
          signInActions = ProviderAuthActions(
            signInModel::open,
            signInModel::selectMethod,
            signInModel::updateApiKey,
            signInModel::submit,
            signInModel::dismiss,
          ) { url -> openExternalUrl(context, url) },
          onInstall = store::install,
          onUpdate = store::update,
          onSignOut = store::signOut,
          onOpenInstallProgress = { navigator.navigate("install-progress") },
          onBack = navigator::navigateUp,
          onUninstall = store::uninstall,
        )
      }
      1 -> {
        val context = owner as Context
        val app = context.applicationContext as AndCodeApplication
        AccountScreen(appGraph = app.accountRepository()) { navigator.navigateUp() }
      }
      else -> {
        val vm = owner as ProviderAuthViewModel2
        val state by vm.providersState.collectAsState()
        LaunchedEffect(Unit) { vm.loadProviders() }
        // Only providers whose id is in enabledProviderIds are shown, and with none enabled the
        // screen receives an empty list.
        val enabledProviders = state.providers.filter { it.id in state.enabledProviderIds }
        ModelVisibilityScreen(
          providers = enabledProviders,
          hiddenModels = state.hiddenModels,
          onToggleVisibility = vm::toggleModelVisibility,
          onBack = navigator::navigateUp,
        )
      }
    }
  }
}
