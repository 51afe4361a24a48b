/*
 * The chat scaffold's drawer (ChatScreenContent hands it to ModalNavigationDrawer): the session drawer
 * (SearchScreen) over the session list the scaffold gets, under their projects. A tapped chat opens through
 * switchServer (over [currentSession] and [pendingNavigation], as the search and inbox routes open one), the new-chat
 * button starts an empty chat, the pin button pins the selection in the app's settings; delete and archive go to the
 * scaffold's pending requests (asked on the snackbar, then run on the backends), rename opens its dialog and runs
 * ChatRenameJob, the search row opens the message search route with the typed text ([renaming] is that route's query
 * holder), the usage line shows the usage scan's count, and the bottom buttons open their routes.
 */
package app.chat2

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import app.chat.ChatUiState
import app.session.RuntimeSessionRef
import app.shared.RenameSessionDialog
import app.usage.UsageViewModel
import app.workspace.TaskDispatcher
import androidx.compose.ui.platform.LocalView
import androidx.navigation.NavHostController
import app.chat.ChatViewModel
import app.compose.composeCall
import app.files.HapticHelper
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class ChatDrawerContent(
    val drawerState: DrawerState,
    val sessions: List<*>,
    val scope: CoroutineScope,
    val chatViewModel: ChatViewModel,
    val navController: NavHostController,
    val currentSession: MutableState<Any?>,
    val application: AndCodeApplication,
    val messages: ArrayList<*>,
    val requests: ChatActions,
    val chatScope: CoroutineScope,
    val context: Context,
    val menuOpen: MutableState<Any?>,
    val sessionId: String,
    val chatState: MutableState<Any?>,
    val connectionState: MutableState<Any?>,
    val inboxState: MutableState<Any?>,
    val settingsState: MutableState<Any?>,
    val searchQuery: MutableState<Any?>,
    val pendingNavigation: MutableState<Any?>,
    val snackbarHostState: SnackbarHostState,
    val renaming: MutableState<Any?>,
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        composeCall(composer as Composer, 0) { ModalDrawerSheet { Drawer() } }
        return Unit
    }

    private fun close() {
        scope.launch { drawerState.close() }
    }

    @Composable
    private fun Drawer() {
        val view = LocalView.current
        val haptics = remember(view) { HapticHelper(view, false) }
        val selection = remember { mutableStateOf(emptySet<String>()) }
        val renameFlag = remember { mutableStateOf(false) }
        val moveFlag = remember { mutableStateOf(false) }
        // The groups the history shows collapsed; "projects" in the set opens the projects section.
        val groups = remember { mutableStateOf(emptySet<String>()) }
        val query = searchQuery as MutableState<String>
        // Chats with a delete or archive in flight leave the list (TaskDispatcher kind 15: the
        // session manager's sessions whose id is not pending).
        val pending by requests.ids.collectAsState()
        val kept = remember(sessions, pending) {
            (TaskDispatcher(requests, 15, application)() as List<RuntimeSessionRef>).mapTo(HashSet()) { it.session.id }
        }
        val chats = (sessions as List<MessagePart>).filter { it.id in kept }
        val allPinned = chats.filter { it.id in selection.value }.all { it.pinned }
        // The usage scan of the tracked chats (the usage route's view model), again when the chats change.
        val usage = viewModel<UsageViewModel>(
            key = "drawer-usage:" + (sessions as List<MessagePart>).joinToString(",") { it.id },
            factory = ViewModelFactory { ServiceProvider(application, 7)() as UsageViewModel },
        )
        val usageState by usage.state.collectAsState()
        val openChatId = (chatState.value as? ChatUiState)?.sessionId
        // Closing the drawer drops its selection, search and pending rename, so it opens clean.
        LaunchedEffect(drawerState.isOpen) {
            if (!drawerState.isOpen) {
                selection.value = emptySet()
                renameFlag.value = false
                query.value = ""
            }
        }
        SearchScreen(
            query, chats, "Projects", groups.value,
            { key -> groups.value = if (key in groups.value) groups.value - key else groups.value + key },
            { path ->
                // A project picked (or added by its path) starts a new chat there.
                chatViewModel.resetSession()
                chatViewModel.setWorkspacePathIfNoSession(path)
                close()
            },
            { key ->
                close()
                when (key) {
                    "home" -> navController.navigate("chat") { popUpTo("chat") { inclusive = true } }
                    "library" -> navController.navigate("archive")
                    "help" -> navController.navigate("settings-legal")
                    "projects" -> navController.navigate("workspaces")
                    else -> navController.navigate(key)
                }
            },
            remember { mutableStateOf(false) }, remember { mutableStateOf("") }, emptyList(), "", {},
            {
                chatViewModel.resetSession()
                close()
            },
            usageState.read, usageState.total, false, false, {}, chats, selection.value.isNotEmpty(), allPinned,
            { id -> requests.submit(id, SessionAction.DELETE) },
            // A deleted chat that is open leaves the chat screen for a new chat.
            { id -> if (id == openChatId) chatViewModel.resetSession() },
            { id -> requests.submit(id, SessionAction.ARCHIVE) },
            haptics,
            { ids, pin -> SessionActionHandler(application, 1)(ids, pin) },
            { text ->
                // The search row: the message search route, with the typed text as its query.
                renaming.value = text
                close()
                navController.navigate("search")
            },
            { id, _, title ->
                close()
                // The app's open path: the chat's backend connected, the chat marked read and queued for the chat
                // route (which opens it in its project), the chat route shown.
                val runtimeId = application.sessionManager.sessionEntriesFlow.value.firstOrNull { it.session.id == id }?.runtimeId
                switchServer(application, navController, currentSession, pendingNavigation, id, title, runtimeId)
            },
            openChatId.orEmpty(), selection, moveFlag, renameFlag,
        )
        val target = chats.firstOrNull { it.id == selection.value.singleOrNull() }
        if (renameFlag.value && target != null) {
            RenameSessionDialog(
                initialTitle = target.title,
                onDismiss = { renameFlag.value = false },
                onConfirm = { title ->
                    renameFlag.value = false
                    selection.value = emptySet()
                    chatScope.launch { ChatRenameJob(application, null, snackbarHostState, context, target.id, title).rename() }
                },
            )
        }
    }
}
