/*
 * Builds the app's navigation graph: when invoked on a NavGraphBuilder, it registers each route
 * string with a composable content object built from the constructor's controllers, repositories
 * and MutableState holders. The same state objects, such as chatState, settingsState,
 * currentSessionState and pendingNavigationState, are passed into several route contents, so every
 * route given a holder works on that one shared value. Method references on ConnectionViewModel
 * and on the application's antigravityController are bundled with small callback objects into two
 * settings action groups before the settings routes use them. Routes with placeholders take their
 * values from the navigation route, and two of them declare their argument explicitly.
 */
package app.chat2

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.actions.ContextAction
import app.chat.ChatStateAction
import app.chat.ChatUiState
import app.chat.ChatViewModel
import app.chat.LaunchRequest
import app.chat.WorkspaceContent as ListRouteContent
import app.inbox.InboxRepository
import app.launch.LaunchAction
import app.launcher.ResultLauncher
import app.message.MessageHostState
import app.navigation.ArgumentSetup
import app.navigation.navArgumentOf
import app.requests.ViewModelAction
import app.schedule.ScheduleRepository
import app.scope.UiScope
import app.dispatch2.ProjectActionsViewModel
import app.settings.ProviderAuthDialogState
import app.settings.ProviderAuthUiState
import app.settings2.AntigravitySettingsActions
import app.settings2.ClaudeSettingsActions
import app.settings2.SettingsRouteContent as ContextRouteContent
import app.settings2.AgentSelectionScreen as McpRouteContent
import app.settings2.ScreenLambda as NavRouteContent
import app.settings2.ProjectRouteContent
import app.settings2.SettingsNavGraphBuilder as ProviderRouteContent
import app.settings2.SettingsScreenContent as SettingsRouteContent
import app.settings2.TerminalRouteContent
import app.store.AndroidSetupRepository
import app.store.SettingsStore
import app.ui.UiController
import app.workspace.ScreenLambda as AgentRouteContent
import app.workspace.ConnectionViewModel
import app.workspace.LauncherStateAction
import app.workspace.StateAction
import app.workspace.StateProvider
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds every dependency the routes need, and is itself a function of NavGraphBuilder, so it can
 * be passed wherever a graph-building lambda is expected; each invocation registers the full route
 * set on the given builder.
 */
class AppNavGraphBuilder(
    val navController: NavHostController,
    val settingsStore: SettingsStore,
    val appVersion: String,
    val onOpenAssistantSettings: () -> Unit,
    val app: AndCodeApplication,
    val context: Context,
    val claudeManager: ConnectionViewModel,
    val completeOnboardingAndGoToChat: () -> Unit,
    val currentSessionState: MutableState<*>,
    val pendingNavigationState: MutableState<*>,
    val androidSetupRepository: AndroidSetupRepository,
    val chatState: MutableState<ChatUiState>,
    val settingsState: MutableState<*>,
    val antigravityState: MutableState<*>,
    val usageState: MutableState<*>,
    val agentsState: MutableState<*>,
    val workspaceState: MutableState<*>,
    val navigationHost: ChatViewModel,
    val startDestination: String,
    val initialRoute: String,
    val settingsRepository: ProjectActionsViewModel,
    val onChatClosed: Function1<*, *>,
    val pickerLauncher: ResultLauncher,
    val onFinish: () -> Unit,
    val uiController: UiController,
    val uiScope: UiScope,
    val messageHostState: MessageHostState,
    val routeList: List<*>,
    val sessionState: MutableState<*>,
    val dataDirectory: File,
    val chatScope: UiScope,
    val draftState: MutableState<*>,
    val attachmentState: MutableState<*>,
    val modelState: MutableState<*>,
    val scheduleListState: MutableState<*>,
    val speechState: MutableState<*>,
    val projectState: MutableState<*>,
    val toolState: MutableState<*>,
    val permissionState: MutableState<*>,
    val commandState: MutableState<*>,
    val searchQueryState: MutableState<*>,
    val selectedWorkspaceState: MutableState<*>,
    val scrollState: State<*>,
    val runtimeState: MutableState<*>,
    val terminalState: MutableState<*>,
    val folderSelectionState: MutableState<*>,
    val folderLauncher: ResultLauncher,
    val isOnboardingDone: Boolean,
    val exportState: MutableState<*>,
    val importLauncher: ResultLauncher,
    val importState: MutableState<*>,
    val inboxRepository: InboxRepository,
    val inboxState: MutableState<*>,
    val searchRepository: PendingRequests,
    val searchState: MutableState<*>,
    val scheduleRepository: ScheduleRepository,
    val scheduleState: MutableState<*>,
    val scheduleRunState: MutableState<*>,
    val scheduleDetailState: MutableState<*>,
    val workspaceLauncher: ResultLauncher,
    val workspaceSelectionState: MutableState<*>,
) : (NavGraphBuilder) -> Unit {
    // Registers routes in a fixed sequence; route strings must be unique within one graph, and any
    // start destination or navigation target naming a route must change along with it.
    override fun invoke(navGraph: NavGraphBuilder) {
        // The usage screen shares currentSessionState and pendingNavigationState with the inbox,
        // search, archive and schedule-detail routes, so all of them see one current session and
        // one pending navigation value.
        val usageContent = AgentRouteContent(app, currentSessionState.held, navController, pendingNavigationState.held)
        navGraph.composable("usage", content = usageContent)
        // RouteContent is built with different argument lists and trailing integers across the
        // graph (0 here, later 2, 3, 1, 5, 6 and one form without an integer), so each
        // registration keeps its own exact arguments.
        val onboardingContent = RouteContent(app, claudeManager, completeOnboardingAndGoToChat, 0)
        navGraph.composable("onboarding", content = onboardingContent)
        // Android setup receives the widest set of states (chat, settings, antigravity, usage,
        // agents, workspace) plus completeOnboardingAndGoToChat, the same callback given to
        // onboarding and remote-connection.
        // In the selection, Codex and sign-in dialog places the graph holds the chat's ChatUiState, Antigravity and
        // tools states, which the chat route reads; android-setup gets its own holders for them.
        val androidSetupContent = AuthScreen(
            app, claudeManager, androidSetupRepository, context, settingsStore, mutableStateOf(null), navController,
            completeOnboardingAndGoToChat, settingsState.typed(), app.agentCoordinator.stateView.heldIn(uiScope), usageState.typed(), agentsState.typed(),
            derivedStateOf { (agentsState.value as ProviderAuthUiState).dialog ?: ProviderAuthDialogState("", "", emptyList()) }
        )
        navGraph.composable("android-setup", content = androidSetupContent)
        // Arguments are positional and many share the MutableState<*> type, so swapping two of
        // them would still compile yet hand the chat route the wrong state; note it gets both
        // uiScope and chatScope.
        val chatContent = ChatScreenContent2(
            currentSessionState.held, app, navigationHost, startDestination, initialRoute, settingsStore, chatState.held,
            settingsState.held, navController, settingsRepository, onChatClosed.held, pickerLauncher, claudeManager, onFinish,
            uiController, uiScope, messageHostState, routeList, sessionState.held, context, dataDirectory, chatScope,
            draftState.held, pendingNavigationState.held, attachmentState.held, modelState.held, workspaceState.held, scheduleListState.held,
            antigravityState.held, speechState.held, projectState.held, toolState.held, permissionState.held, commandState.held, searchQueryState.held,
            selectedWorkspaceState.held, scrollState as MutableIntState, runtimeState.held, terminalState.held
        )
        navGraph.composable("chat", content = chatContent)
        // From here the settings helpers are built once and shared by several routes; the integers
        // passed to StateAction, LaunchAction, ChatStateAction and the others are constructor
        // arguments whose meaning belongs to those classes.
        val folderSelectionAction = StateAction(folderSelectionState, 16)
        // folderSelectionState is shared by this launch action and folderSelectionAction, and both
        // go to the settings route together.
        val folderLaunchAction = LaunchAction(folderLauncher, 21, folderSelectionState)
        val messageAction = MessageAction(uiController, uiScope, messageHostState, 0)
        // isOnboardingDone is a plain Boolean captured when the builder is created, not observed
        // state, so a later change is only seen after a new builder is made and invoked.
        val onboardingFlag = FlagProvider(1, isOnboardingDone)
        // The voice page's assistant model: the connected backend's providers with their models (the settings view
        // model's catalogue), and the models of the provider picked there.
        val assistantProviders = { settingsStore.providersState.value.providers }
        val assistantModels = { settingsStore.providersState.value.let { ui -> ui.providers.firstOrNull { it.id == ui.selectedProvider }?.models?.keys?.toList() } }
        // settingsState backs a ChatStateAction wrapper (6 for agent settings) and
        // is also handed raw to the android-setup, chat and schedule-edit routes.
        val exportAction = StateAction(exportState, 17)
        val projectAction = ChatStateAction(projectState, 5)
        // Both repositories are read from the application once per invocation, and the same
        // instances go to every route that takes them.
        val projectRepository = app.projectRepository
        val mcpRepository = app.mcpRepository
        val contextAction = ContextAction(context, 10)
        val agentSettingsAction = ChatStateAction(settingsState, 6)
        // Bound references fix claudeManager as the receiver at this point, so the settings
        // screens call the ConnectionViewModel without holding it directly.
        val installClaudeCode: () -> Unit = claudeManager::installClaudeCode
        val updateClaudeCode: () -> Unit = claudeManager::updateClaudeCode
        val beginClaudeSignIn: () -> Unit = claudeManager::beginClaudeSignIn
        val submitClaudeSignInCode: (String) -> Unit = claudeManager::submitClaudeSignInCode
        val cancelClaudeSignIn: () -> Unit = claudeManager::cancelClaudeSignIn
        val signOutClaude: () -> Unit = claudeManager::signOutClaude
        val refreshClaudeCode: () -> Unit = claudeManager::refreshClaudeCode
        val uninstallClaudeCode: () -> Unit = claudeManager::uninstallClaudeCode
        val deleteClaudeSystemPromptPreset: (String) -> Unit = claudeManager::deleteClaudeSystemPromptPreset
        // Turns a chosen PermissionMode into a setTerminalMode call using the session id found in
        // chatState at the moment it fires, not at build time.
        val modeChangeHandler = ModeChangeHandler(claudeManager, chatState, 0)
        val agentCallback = AgentCallback(claudeManager, 0)
        val viewModelAction = ViewModelAction(7, claudeManager)
        // Parameters are positional and several share the () -> Unit type, so this order must
        // match ClaudeSettingsActions' constructor exactly; a swap compiles but wires a button to
        // the wrong action.
        val claudeActions = ClaudeSettingsActions(
            installClaudeCode, updateClaudeCode, modeChangeHandler, beginClaudeSignIn, submitClaudeSignInCode,
            cancelClaudeSignIn, signOutClaude, agentCallback, viewModelAction, deleteClaudeSystemPromptPreset,
            refreshClaudeCode, uninstallClaudeCode
        )
        // antigravityState is wrapped here with 7 and also given unwrapped to the android-setup
        // and chat routes.
        val antigravityAction = ChatStateAction(antigravityState, 7)
        // The receiver app.antigravityController is evaluated when each reference is created, so
        // replacing that controller on app after invocation would not change these callbacks.
        val install: () -> Unit = app.antigravityController::install
        val update: () -> Unit = app.antigravityController::update
        // appStateAction holds the slot in the antigravity group that modeChangeHandler holds in
        // the Claude group, and likewise captures chatState.
        val appStateAction = AppStateAction(app, chatState, 0)
        val beginAuth: () -> Unit = app.antigravityController::beginAuth
        val submitAuthCode: (String) -> Unit = app.antigravityController::submitAuthCode
        val cancelAuth: () -> Unit = app.antigravityController::cancelAuth
        val logout: () -> Unit = app.antigravityController::logout
        val uninstall: () -> Unit = app.antigravityController::uninstall
        val antigravityActions = AntigravitySettingsActions(
            install, update, appStateAction, beginAuth, submitAuthCode, cancelAuth, logout, uninstall
        )
        // importLauncher and importState are paired here the same way folderLauncher and
        // folderSelectionState are paired above.
        val importAction = LauncherStateAction(importLauncher, 14, importState)
        // The main settings page gets the onboarding flag, the folder, project and export actions,
        // and messageAction, which is built from uiController, uiScope and messageHostState.
        val settingsContent = SettingsRouteContent(
            settingsStore, onboardingFlag, folderSelectionAction, folderLaunchAction, projectAction,
            projectRepository, appVersion, messageAction, onOpenAssistantSettings, navController, context,
            exportAction
        )
        navGraph.composable("settings", content = settingsContent)
        // DetailRouteContent serves both this voice settings route and schedule-detail, with
        // entirely different argument lists.
        val voiceContent = DetailRouteContent(
            settingsStore, context, assistantProviders, assistantModels, contextAction, importAction,
            onboardingFlag, onOpenAssistantSettings, navController
        )
        navGraph.composable("settings-voice", content = voiceContent)
        // NavRouteContent is used for settings-agents (2), settings-legal (0) and
        // settings-legal-document (1), taking only the navController and that integer.
        navGraph.composable("settings-agents", content = NavRouteContent(navController, 2))
        navGraph.composable(
            "settings-agent-opencode",
            content = RouteContent(context, navController, agentSettingsAction, 2)
        )
        navGraph.composable(
            "settings-model-visibility",
            content = ContextRouteContent(settingsStore, navController, 2)
        )
        // SettingsDetailRouteContent serves both this route and search, again with unrelated
        // argument lists.
        val claudeContent = SettingsDetailRouteContent(
            claudeActions, agentSettingsAction, navController, context, projectAction, projectRepository
        )
        navGraph.composable("settings-agent-claude", content = claudeContent)
        // The system-prompt screen receives the same claudeActions group as the Claude agent page,
        // so both reach deleteClaudeSystemPromptPreset and the other Claude callbacks.
        navGraph.composable(
            "settings-system-prompt",
            content = RouteContent(agentSettingsAction, claudeActions, navController, 3)
        )
        // Both project routes share ProjectRouteContent, projectAction and projectRepository, and
        // differ only by 0 and 1.
        navGraph.composable(
            "settings-agent-instructions",
            content = ProjectRouteContent(projectAction, projectRepository, navController, 0)
        )
        navGraph.composable(
            "settings-project-actions",
            content = ProjectRouteContent(projectAction, projectRepository, navController, 1)
        )
        // AgentRouteContent was built for usage with four state and app arguments; here it takes
        // the antigravity action group, context and 2.
        navGraph.composable(
            "settings-agent-antigravity",
            content = AgentRouteContent(antigravityAction, antigravityActions, navController, context, 2)
        )
        navGraph.composable("settings-agent-codex", content = ContextRouteContent(context, navController, 0))
        navGraph.composable(
            "settings-providers",
            content = ProviderRouteContent(settingsStore, context, navController, 0)
        )
        navGraph.composable(
            "settings-github",
            content = ProviderRouteContent(settingsStore, context, navController, 1)
        )
        // The MCP overview uses RouteContent with the repository and context, while the per-agent
        // MCP pages and server info use McpRouteContent with 0 to 3.
        navGraph.composable("settings-mcp", content = RouteContent(mcpRepository, context, navController, 1))
        navGraph.composable("settings-mcp-claude", content = McpRouteContent(mcpRepository, navController, 0))
        navGraph.composable(
            "settings-mcp-antigravity",
            content = McpRouteContent(mcpRepository, navController, 1)
        )
        navGraph.composable("settings-mcp-codex", content = McpRouteContent(mcpRepository, navController, 2))
        navGraph.composable("settings-server-info", content = McpRouteContent(mcpRepository, navController, 3))
        // ContextRouteContent covers settings-model-visibility, settings-agent-codex and
        // bangunweb; only model visibility receives settingsStore.
        navGraph.composable("bangunweb", content = ContextRouteContent(context, navController, 1))
        navGraph.composable("settings-legal", content = NavRouteContent(navController, 0))
        // {docId} has no declared argument list, so Navigation reads it as a required string path
        // segment taken from the route.
        navGraph.composable("settings-legal-document/{docId}", content = NavRouteContent(navController, 1))
        // Inbox, search and archive all get currentSessionState and pendingNavigationState,
        // matching the usage route.
        val inboxContent = InboxScreenContent(
            context, currentSessionState, app, navController, inboxRepository, inboxState, pendingNavigationState
        )
        navGraph.composable("inbox", content = inboxContent)
        val searchContent = SettingsDetailRouteContent(
            app, searchRepository, currentSessionState, navController, searchState, pendingNavigationState
        )
        navGraph.composable("search", content = searchContent)
        val archiveContent = ListRouteContent(app, context, currentSessionState, navController, pendingNavigationState)
        navGraph.composable("archive", content = archiveContent)
        // Schedules shares scheduleState, scheduleRunState and scheduleListState with
        // schedule-detail and schedule-edit, so those three screens work on the same schedule
        // holders.
        val schedulesContent = ScheduleScreen(
            app, uiController, uiScope, messageHostState, navController, scheduleRepository, context,
            scheduleState, scheduleRunState, scheduleListState
        )
        navGraph.composable("schedules", content = schedulesContent)
        // The declared argument for {scheduleId} comes from navArgumentOf(ArgumentSetup(15)); the
        // edit route builds its own with 16.
        val scheduleDetailArguments = listOf(navArgumentOf(ArgumentSetup(15)))
        val scheduleDetailContent = DetailRouteContent(
            navController, scheduleDetailState, scheduleRepository, context, currentSessionState, app,
            scheduleState, scheduleRunState, pendingNavigationState
        )
        navGraph.composable(
            "schedule-detail/{scheduleId}",
            arguments = scheduleDetailArguments,
            content = scheduleDetailContent
        )
        val scheduleEditArguments = listOf(navArgumentOf(ArgumentSetup(16)))
        val scheduleEditContent = ScheduleEditRouteContent(
            settingsStore, scheduleRepository, navController, scheduleState, scheduleListState, workspaceState,
            settingsState, currentSessionState
        )
        // Unlike schedule-detail, the id here is a query parameter, which can only be left out
        // when the declared argument is nullable or has a default, as set by ArgumentSetup(16).
        navGraph.composable(
            "schedule-edit?scheduleId={scheduleId}",
            arguments = scheduleEditArguments,
            content = scheduleEditContent
        )
        // selectedWorkspaceState is wrapped twice, as workspaceAction (14) and workspaceProvider
        // (18), and those wrappers go to the workspaces, workspace-detail and code-viewer routes.
        val workspaceAction = StateAction(selectedWorkspaceState, 14)
        val workspaceProvider = StateProvider(selectedWorkspaceState, 18)
        // sessionAction wraps currentSessionState, the same holder given directly to usage, chat,
        // inbox, search, archive and the schedule routes.
        val sessionAction = ChatStateAction(currentSessionState, 2)
        val workspaceLaunchRequest = LaunchRequest(workspaceLauncher, 3)
        val workspaceSelectionAction = StateAction(workspaceSelectionState, 15)
        // remote-connection is the third route given completeOnboardingAndGoToChat, after
        // onboarding and android-setup.
        val remoteConnectionContent = RouteContent(claudeManager, navController, completeOnboardingAndGoToChat)
        navGraph.composable("remote-connection", content = remoteConnectionContent)
        val workspacesContent = ListRouteContent(
            claudeManager, workspaceProvider, navController, workspaceLaunchRequest, workspaceSelectionAction
        )
        navGraph.composable("workspaces", content = workspacesContent)
        navGraph.composable(
            "local-runtime-management",
            content = RouteContent(app, claudeManager, navController, 5)
        )
        navGraph.composable(
            "workspace-detail",
            content = RouteContent(workspaceAction, sessionAction, navController, 6)
        )
        // TerminalRouteContent serves terminal with 0 and guest-browser with 1, each with the app
        // and navController.
        navGraph.composable(
            "terminal?directory={directory}&command={command}",
            content = TerminalRouteContent(app, navController, 0)
        )
        navGraph.composable("guest-browser?url={url}", content = TerminalRouteContent(app, navController, 1))
        // All three values are path segments, so a workspacePath or filePath containing '/' must
        // be URL-encoded in the navigated route or it will not match this pattern.
        navGraph.composable(
            "code-viewer/{runtimeId}/{workspacePath}/{filePath}",
            content = RouteContent(navController, workspaceAction, app)
        )
    }
}

// Route contents written as composable members rather than lowered Function4 objects.
private fun NavGraphBuilder.composable(route: String, content: AuthScreen) =
    composable(route) { content.Content(this, it) }

private fun NavGraphBuilder.composable(route: String, content: ContextRouteContent) =
    composable(route) { content(this, it) }

private fun NavGraphBuilder.composable(route: String, content: ListRouteContent) =
    composable(route) { content(this, it) }

private fun NavGraphBuilder.composable(route: String, content: ProjectRouteContent) =
    composable(route) { content(this, it) }

private fun NavGraphBuilder.composable(route: String, content: SettingsDetailRouteContent) =
    composable(route) { content(this, it) }

private fun NavGraphBuilder.composable(route: String, content: RouteContent) =
    composable(route) { content(this, it) }

// The graph's holders as the route contents take them (MutableState<Any?>, State<T>, Function1<Any?, Any?>).
@Suppress("UNCHECKED_CAST")
private val MutableState<*>.held: MutableState<Any?> get() = this as MutableState<Any?>

@Suppress("UNCHECKED_CAST")
private fun <T> State<*>.typed(): State<T> = this as State<T>

/** A flow's values in a snapshot State, collected in scope. */
private fun <T> StateFlow<T>.heldIn(scope: CoroutineScope): State<T> =
    mutableStateOf(value).also { holder -> scope.launch { collect { holder.value = it } } }

@Suppress("UNCHECKED_CAST")
private val Function1<*, *>.held: (Any?) -> Any? get() = this as (Any?) -> Any?
