/*
 * Builds composable navigation destinations for the project list and the runtime screen. Each
 * returned lambda remembers its helpers keyed on the inputs they capture, so recomposition reuses
 * them until a key changes. The project list obtains its view model through ViewModelFactory,
 * while the runtime destination reads environment state and settings through supplier functions on
 * every composition.
 */
package app.chat2

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalvaro.andcode.AndCodeApplication
import devtools.RuntimeScreen
import platform.ContextAction
import projects.ProjectListViewModel
import routes.RouteEffect
import routes.RouteNavigation
import routes.RuntimeScreenActions
import runtime.EnvironmentState
import runtime.ViewModelCreator
import settings.Settings
import settings.SettingsStore
import ui.ProjectListScreen

/**
 * The viewModel call uses the factory only when no instance exists yet in the current
 * ViewModelStore owner, so the remembered creator runs at most once per owner.
 */
fun projectListDestination(
    application: AndCodeApplication,
    dependencies: ScreenDependencies,
    selectionState: MutableState<Any?>,
    navController: NavHostController,
    creatorState: MutableState<Any?>,
    targetState: MutableState<Any?>,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val creator = remember(application, dependencies) {
        ViewModelCreator(application, dependencies, creatorState, 2)
    }
    val viewModel: ProjectListViewModel = viewModel(factory = ViewModelFactory(creator))
    val state by viewModel.state.collectAsState()
    val onOpen = remember(selectionState, application, navController) {
        // Opening an item goes through ListItemAction case 2, which gets both the selection and
        // target states, and back goes through NavigationAction case 4.
        ListItemAction(application, navController, selectionState, targetState, 2)
    }
    val onBack = remember(navController) { NavigationAction(navController, 4) }
    ProjectListScreen(
        state,
        viewModel::setQuery,
        viewModel::setIncludeArchived,
        onOpen,
        onBack,
    )
}

/**
 * Every composition calls environmentState() and settings() afresh. Their values are therefore
 * current only as of the last recomposition, because nothing here subscribes to changes. The route
 * effect is keyed on actions, so a new actions instance restarts the launched effect.
 */
fun runtimeDestination(
    actions: RuntimeScreenActions,
    environmentState: () -> EnvironmentState,
    navController: NavHostController,
    context: Context,
    settings: () -> Settings,
    settingsStore: SettingsStore,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val effect = remember(actions) { RouteEffect(actions, null) }
    LaunchedEffect(Unit, effect)
    val state = environmentState()
    val onBack = remember(navController) { RouteNavigation(navController, 23) }
    val onOpenDetails = remember(navController) { RouteNavigation(navController, 24) }
    val onOpenLink = remember(context) { ContextAction(context, 13) }
    val onOpenSettings = remember(navController) { RouteNavigation(navController, 25) }
    val importEnabled = settings().claudeImportTerminalSessionsEnabled
    RuntimeScreen(
        state,
        actions.refresh,
        actions.reinstall,
        actions.installDevelopmentTools,
        actions.delete,
        actions.pair,
        actions.connect,
        actions.disconnect,
        onBack,
        onOpenDetails,
        onOpenLink,
        onOpenSettings,
        importEnabled,
        settingsStore::setClaudeImportTerminalSessionsEnabled,
        actions.pairingState,
    )
}
