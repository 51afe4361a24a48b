/*
 * Content of eight navigation routes, chosen by kind; the graph builds it with each route's own
 * values in three slots: 0 onboarding (app, claudeManager, onDone), 1 the MCP overview
 * (mcpRepository, context, navController), 2 the OpenCode agent settings (context, navController,
 * the agent settings reader; the selected server and the model come from the app's stores), 3 the system-prompt presets (the connection state reader, the
 * Claude settings actions, navController), 4 the remote connection (claudeManager, navController,
 * onDone), 5 the local runtime (app, claudeManager, navController; chat2/ScreenContent.kt's
 * runtimeDestination), 6 the workspace page (the workspace selection, the current session reader,
 * navController) and 7 the code viewer (navController, the workspace selection, app). Each casts
 * its slots to the types it needs, so a kind must come with its own values.
 */
package app.chat2

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.connection.ConnectionRepository
import app.mcp.McpViewModel
import app.project.ProjectItem
import app.runtime2.ClaudeCodeUiState
import app.session.ActiveChatSession
import app.settings2.ClaudeSettingsActions
import app.settings2.decodeUrlSegment
import app.workspace.CodeViewModel
import app.workspace.ConnectionScreenState
import app.workspace.ConnectionViewModel
import app.workspace.FileBrowserViewModel
import app.workspace.ResourceHelper
import com.dalvaro.andcode.AndCodeApplication
import routes.RuntimeScreenActions
import androidx.compose.foundation.layout.Column
import devtools.RuntimeServiceControls
import system.UpdateViewModel
import runtime.EnvironmentState

class RouteContent(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) {
    /** The remote-connection route: the server form, ending in [onConnected] once a server is saved. */
    constructor(claudeManager: ConnectionViewModel, navController: NavHostController, onConnected: () -> Unit) :
        this(claudeManager, navController, onConnected, 4)

    /** The code-viewer route: the file named by the route's arguments, read through its backend. */
    constructor(navController: NavHostController, workspaceAction: Any?, app: AndCodeApplication) :
        this(navController, workspaceAction, app, 7)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        when (kind) {
            0 -> OnboardingScreen(second as ConnectionViewModel, third as () -> Unit)
            1 -> {
                val repository = first as ConnectionRepository
                val navController = third as NavHostController
                val runtimes by repository.runtimes.collectAsState()
                val runtime = repository.activeRuntime.collectAsState().value ?: runtimes.firstOrNull()
                val mcp = runtime?.let {
                    viewModel<McpViewModel>(key = "mcp-${it.id}", factory = ViewModelFactory { McpViewModel(repository, it.id) })
                }
                McpOverviewScreen(runtime, mcp, navController)
            }
            2 -> {
                val context = first as Context
                val app = context.applicationContext as AndCodeApplication
                val settings by app.settings().updates.collectAsState()
                val selection by app.runtimeRegistry().selection.collectAsState()
                OpenCodeSettingsScreen(selection, settings, second as NavHostController)
            }
            3 -> SystemPromptScreen(
                claudeState((first as () -> Any?)()),
                second as ClaudeSettingsActions,
                third as NavHostController,
            )
            4 -> RemoteConnectionScreen(first as ConnectionViewModel, third as () -> Unit) {
                (second as NavHostController).popBackStack()
            }
            5 -> {
                val app = first as AndCodeApplication
                val navController = third as NavHostController
                val coroutineScope = rememberCoroutineScope()
                val actions = remember(app) {
                    RuntimeScreenActions(app.runtimeManager, app.nsdRegistrar, coroutineScope, app.localRuntimeLauncher, second as ConnectionViewModel)
                }
                val status = app.runtimeManager.state.collectAsState()
                val settings = app.settings().updates.collectAsState()
                // The update card's state (ServiceProvider case 13): the last update or rollback and the version kept for one.
                val updates = viewModel<UpdateViewModel>(factory = ViewModelFactory { ServiceProvider(app, 13)() as UpdateViewModel })
                val updateState by updates.updateState.collectAsState()
                val destination = remember(actions, navController) {
                    runtimeDestination(
                        actions,
                        { EnvironmentState(status.value, actions.metadata.value, actions.operation.value, actions.error.value) },
                        navController,
                        app,
                        { settings.value },
                        app.settings(),
                    )
                }
                Column {
                    RuntimeServiceControls(
                        actions.metadata.value != null, updateState, remember(updateState, status.value) { updates.rollbackVersion() },
                        actions.install, actions.update, actions.rollback, actions.restart, actions.stop,
                    )
                    destination(scope, entry)
                }
            }
            6 -> {
                val workspace = selectedWorkspace(first)
                val session = (second as () -> Any?)() as? ActiveChatSession
                val navController = third as NavHostController
                val files = if (workspace != null && session != null) {
                    viewModel<FileBrowserViewModel>(
                        key = "files-${session.id}-${workspace.path}",
                        factory = ViewModelFactory { app.workspace.TaskDispatcher(session, 20, workspace)() as FileBrowserViewModel },
                    )
                } else {
                    null
                }
                WorkspaceDetailScreen(workspace, session, files, navController)
            }
            else -> {
                val navController = first as NavHostController
                val app = third as AndCodeApplication
                val arguments = entry.arguments
                val runtimeId = arguments?.getString("runtimeId")?.let(::decodeUrlSegment).orEmpty()
                val workspacePath = arguments?.getString("workspacePath")?.let(::decodeUrlSegment).orEmpty()
                val filePath = arguments?.getString("filePath")?.let(::decodeUrlSegment).orEmpty()
                val session = app.runtimeRegistry().findRuntime(runtimeId)
                val code = session?.let {
                    viewModel<CodeViewModel>(
                        key = "code-$runtimeId-$workspacePath-$filePath",
                        factory = ViewModelFactory { CodeViewModel(it, workspacePath, filePath, workspacePath, ResourceHelper(app)) },
                    )
                }
                val settings by app.settings().updates.collectAsState()
                CodeViewerScreen(selectedWorkspace(second)?.name, filePath, code, navController, settings.syntaxTheme)
            }
        }
    }

    /** The Claude Code state the graph's agent settings holder carries: itself, or the connection screen's part. */
    private fun claudeState(value: Any?): ClaudeCodeUiState = when (value) {
        is ClaudeCodeUiState -> value
        is ConnectionScreenState -> value.claude
        else -> ClaudeCodeUiState()
    }

    /** The workspace the graph's selection holder carries (StateAction kind 14 reads it). */
    @Suppress("UNCHECKED_CAST")
    private fun selectedWorkspace(workspaceAction: Any?): ProjectItem? = (workspaceAction as () -> Any?)() as? ProjectItem
}
