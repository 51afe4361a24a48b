/*
 * MainActivity's NavHost: builds app/chat2/PullRequestScreenContent (the Surface + NavHost over AppNavGraphBuilder)
 * with the view models of the app's Koin graph, the remembered holders the routes share, the activity-result
 * launchers and the scopes. The graph starts at "chat" once onboarding is done, else at "onboarding".
 */
package com.dalvaro.andcode

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.chat.ChatViewModel
import app.chat2.DocumentImporter
import app.chat2.PendingRequests
import app.chat2.ConfirmDeleteDialog
import app.chat2.RunForEachSession
import app.util.errorMessage
import app.chat.ui.AppSettingsState
import app.chat2.ChatScreenContent
import app.home.SessionSummary
import app.workspace.ConnectionScreenState
import androidx.compose.material3.SnackbarHostState
import app.chat2.ServiceProvider
import app.chat2.ViewModelFactory
import app.dispatch2.ProjectActionsViewModel
import app.inbox.InboxViewModel
import app.models.ModelDialogState
import app.navigation.ScopedCallback
import app.settings.ProviderAuthViewModel
import app.settings.ProviderAuthViewModel2
import app.workspace.ConnectionViewModel
import app.workspace.TaskDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import app.session.ActiveChatSession

/** The preference that ends onboarding (written by TaskDispatcher kind 13 when the user finishes it). */
const val ONBOARDING_COMPLETED = "onboarding_completed"

@Suppress("UNCHECKED_CAST")
@Composable
fun MainNavHost(activity: MainActivity, navController: NavHostController = rememberNavController()) {
    val app = MainActivity.appOf(activity)
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // One chat view model per selected runtime (the graph's current-session holder): choosing another runtime hands the chat that backend.
    val currentSession = app.runtimeRegistry().activeRuntime.held()
    val runtime = currentSession.value as ActiveChatSession?
    val chatViewModel = viewModel(key = "chat:${runtime?.id}:${System.identityHashCode(runtime)}") { GlobalContext.get().get<ChatViewModel> { parametersOf(runtime) } }
    val connectionViewModel = viewModel { GlobalContext.get().get<ConnectionViewModel>() }
    val settingsStore = viewModel { GlobalContext.get().get<ProviderAuthViewModel2>() }
    val androidSetup = viewModel { ProviderAuthViewModel(app.runtimeRegistry().runtimes.value.first(), app.codexAgent()::sync) }
    val projectActions = viewModel<ProjectActionsViewModel>(factory = ViewModelFactory { ServiceProvider(app, 1)() as ProjectActionsViewModel })
    val inbox = viewModel { InboxViewModel(app.runtimeRegistry(), monitor = app.sessionMonitor(), sessions = app.sessionManager.sessionEntriesFlow) }
    val onboardingDone = remember { app.preferenceStore().prefs.getBoolean(ONBOARDING_COMPLETED, false) }
    // Onboarding's end (TaskDispatcher kind 13): the flag, then "chat" in onboarding's place.
    val completeOnboarding = remember(navController) { TaskDispatcher(app, 13, navController) }
    val keyboard = LocalSoftwareKeyboardController.current
    val uiScope = rememberCoroutineScope()
    val chatScope = rememberCoroutineScope()
    // The graph's holders of the app's flows (chat, connection screen, Antigravity, settings, inbox, schedules).
    val chatState = chatViewModel.state.held()
    val settingsState = connectionViewModel.connectionScreenState.held()
    val antigravityState = app.antigravityController.state.held()
    val projectState = app.settings().updates.held()
    val draftState = projectActions.modelList.held()
    val inboxState = inbox.uiState.held()
    // The android-setup route's device pairing and provider sign-in states.
    val usageState = app.devicePairing().state.held()
    val agentsState = settingsStore.uiState.held()
    val scheduleState = (app.scheduleStore.schedulesFlow as StateFlow<Any?>).held()
    val scheduleRunState = (app.scheduleStore.runsFlow as StateFlow<Any?>).held()
    // The graph's own holders, with the values its routes start from.
    fun holder(initial: Any?) = mutableStateOf(initial)
    val scheduleListState = remember { holder(emptyList<Any?>()) }
    val speechState = remember { holder(null) }
    val commandState = remember { holder(false) }
    val sessionState = remember { holder(null) }
    val scheduleDetailState = remember { holder(null) }
    val pendingNavigation = remember { holder(null) }
    val attachmentState = remember { holder(null) }
    val modelState = remember { holder(false) }
    val toolState = remember { holder(ModelDialogState()) }
    val permissionState = remember { holder(emptyList<Any?>()) }
    val searchQueryState = remember { holder(null) }
    val selectedWorkspace = remember { holder(null) }
    val pendingFiles = remember { mutableIntStateOf(0) }
    val runtimeState = remember { holder(null) }
    val terminalState = remember { holder(null) }
    val folderSelection = remember { holder(false) }
    val exportState = remember { holder(false) }
    val importState = remember { holder(null) }
    val searchState = remember { holder("") }
    val workspaceSelection = remember { holder(false) }
    // The chat's `+` image pick: the picked image is attached to the chat's next prompt.
    val pickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        ScopedCallback(uiScope, activity, chatViewModel, 17)(uri)
    } as ManagedActivityResultLauncher<Any?, Any?>
    val folderLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        folderSelection.value = uri != null
    } as ManagedActivityResultLauncher<Any?, Any?>
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        importState.value = uri
    } as ManagedActivityResultLauncher<Any?, Any?>
    val snackbarHostState = remember { SnackbarHostState() }
    val workspaceLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        // The workspaces screen's device-folder pick: the picked tree is copied into the runtime's workspace/ and
        // joins the projects there, as a folder added with Add folder does.
        if (uri != null) uiScope.launch {
            runCatching { withContext(Dispatchers.IO) { DocumentImporter(activity, uri)() } }
                .onSuccess { connectionViewModel.addWorkingDir("/workspace/" + it.name) }
                .onFailure { snackbarHostState.showSnackbar(errorMessage(it.toString(), it)) }
        }
    } as ManagedActivityResultLauncher<Any?, Any?>
    // The drawer's session delete/archive requests (the search route shows them as pending): each is asked on the
    // snackbar first (one not confirmed is dropped), then runs on every backend and the session list is fetched again.
    val requests = remember {
        PendingRequests(
            chatScope, { !ConfirmDeleteDialog(snackbarHostState, activity)(it) },
            { id, action ->
                val results = RunForEachSession(app.runtimeRegistry().runtimes.value, action, id)(chatScope)
                // Done on a backend: the chat leaves the list before its request does (the lists fetched again come later).
                if (results.any { it.isSuccess }) app.sessionManager.dropSession(id)
                app.sessionManager.refreshSessionList()
                if (results.none { it.isSuccess }) throw results.firstNotNullOfOrNull { it.exceptionOrNull() } ?: NoSuchElementException(id)
            },
            { _, _, error -> snackbarHostState.showSnackbar(errorMessage(error.toString(), error)) },
        )
    }
    val appVersion = remember { activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.orEmpty() }
    // The drawer's session list: the connection screen's merged sessions, newest first, with the pinned ones marked.
    val pinned = (projectState.value as AppSettingsState).pinnedSessions
    val sessionRows = (settingsState.value as ConnectionScreenState).sessions.map {
        SessionSummary(it.session.id, it.session.title, it.session.directory.orEmpty(), it.session.time.updated ?: it.session.time.created, it.session.id in pinned)
    }
    val setupDialog = remember { holder(false) }
    val drawerMenu = remember { holder(false) }
    val drawerQuery = remember { holder("") }
    // The chat scaffold (ChatScreenContent): the session drawer over drawerState, with the NavHost's host
    // (PullRequestScreenContent, its main content) taking the graph's holders in the same order.
    val content = remember(navController, sessionRows, chatViewModel) {
        ChatScreenContent(
            app, settingsStore, connectionViewModel, chatViewModel, setupDialog, activity, navController, drawerState, true,
            snackbarHostState, sessionRows, uiScope, currentSession, ArrayList<Any?>(), requests, chatScope, drawerMenu, "",
            chatState, settingsState, inboxState, projectState, drawerQuery, pendingNavigation, searchState,
            if (onboardingDone) "chat" else "onboarding", completeOnboarding, antigravityState, usageState, agentsState,
            androidSetup, chatState, draftState, activity.getString(R.string.app_name), "", scheduleListState, speechState,
            commandState, projectActions, { _: Any? -> Unit }, pickerLauncher, { activity.finish() }, keyboard!!,
            emptyList<Any?>(), sessionState, activity.filesDir, folderLauncher, activity::openAssistantSettings,
            onboardingDone, importLauncher, inbox, scheduleState, scheduleRunState, app.scheduleRepository,
            scheduleDetailState, workspaceLauncher, appVersion, attachmentState, modelState, toolState, permissionState,
            searchQueryState, selectedWorkspace, pendingFiles, runtimeState, terminalState, folderSelection, exportState,
            importState, workspaceSelection,
        )
    }
    // The routes the app's own actions ask for (AndCodeApplication.routeRequests).
    LaunchedEffect(navController) { app.routeRequests.collect { navController.navigate(it) } }
    // A chat of another runtime is composed afresh, so its route shows that chat.
    key(chatViewModel) { (content as @Composable () -> Unit)() }
}

/** A flow's values held in a MutableState, as the graph's route contents take their state. */
@Composable
private fun <T> StateFlow<T>.held(): MutableState<Any?> {
    val holder = remember(this) { mutableStateOf<Any?>(value) }
    LaunchedEffect(this) { collect { holder.value = it } }
    return holder
}
