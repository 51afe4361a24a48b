/*
 * The chat scaffold's drawer (ChatScreenContent hands it to ModalNavigationDrawer): the session drawer
 * (SearchScreen) over the session list the scaffold gets. A tapped chat opens in the chat view model, the new-chat
 * button starts an empty chat, the pin button pins the selection in the app's settings, and the settings and usage
 * buttons open their routes; each closes the drawer.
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
        val chats = sessions as List<MessagePart>
        val allPinned = chats.filter { it.id in selection.value }.all { it.pinned }
        SearchScreen(
            searchQuery as MutableState<String>, emptyList(), "Projects", emptySet(), {}, {},
            { route ->
                close()
                if (route == "settings" || route == "usage") navController.navigate(route)
            },
            remember { mutableStateOf(false) }, remember { mutableStateOf("") }, emptyList(), "", {},
            {
                chatViewModel.resetSession()
                close()
            },
            0, 0, false, false, {}, chats, selection.value.isNotEmpty(), allPinned, {}, {}, {}, haptics,
            { ids, pin -> application.settings().updatePinnedSessions(ids, pin) }, {},
            { id, path, title ->
                chatViewModel.selectSession(id, title, null, path.ifEmpty { null })
                close()
            },
            "", selection, remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
        )
    }
}
