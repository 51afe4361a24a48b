/*
 * The chat route's callbacks and effects (ChatScreenContent2): each is one object of a few kinds,
 * built with the values it acts on; invoke runs the kind's work on the view model, the navigator
 * or the route's states.
 */
package app.chat2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavHostController
import app.chat.ChatViewModel
import app.chat.MessageItem
import app.connection.ConnectionRepository
import app.dispatch2.ModelListState
import app.dispatch2.ProjectActionsViewModel
import app.runtime2.SystemPrompt
import app.session.SessionManager
import app.settings.ProviderAuthViewModel2
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.PromptAttachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl
import org.koin.core.context.GlobalContext

private fun ChatViewModel.currentSessionId(): String? = state.value.sessionId

/** A bound reference to one of the chat's one-argument actions (kinds 16-29). */
class ScreenReference(val kind: Int, val receiver: Any) :
    FunctionReferenceImpl(1, receiver, receiver.javaClass, "kind$kind", "kind$kind(Ljava/lang/Object;)V", 0),
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            16 -> (receiver as ProviderAuthViewModel2).selectMethod(p1 as Int)
            25 -> (receiver as ProviderAuthViewModel2).setProviderError(p1 as String?)
            28 -> (receiver as ProjectActionsViewModel).searchModels(p1 as String)
            else -> chat(receiver as ChatViewModel, p1)
        }
        return Unit
    }

    private fun chat(vm: ChatViewModel, p1: Any?) {
        when (kind) {
            17 -> vm.setInputText(p1 as String)
            18 -> vm.sendMessage(p1 as String, false, null, null, false)
            19 -> vm.uiState.update { it.copy(attachments = it.attachments + (p1 as PromptAttachment)) }
            20 -> vm.uiState.update { it.copy(expandedIds = toggle(it.expandedIds, p1 as String)) }
            21 -> vm.uiState.update { it.copy(pinnedIds = it.pinnedIds + (p1 as String)) }
            22 -> vm.uiState.update { it.copy(pinnedIds = it.pinnedIds - (p1 as String)) }
            23 -> {
                val context = GlobalContext.get().get<Context>()
                val clipboard = context.getSystemService(ClipboardManager::class.java)!!
                clipboard.setPrimaryClip(ClipData.newPlainText("message", (p1 as MessageItem).text))
            }
            24 -> (p1 as MessageItem).let { vm.sendMessage(it.text, true, it.id, null, true) }
            26 -> vm.setInputText((p1 as MessageItem).text)
            27 -> {
                GlobalContext.get().get<ConnectionRepository>().selectRuntime(p1 as String)
                GlobalContext.get().get<SessionManager>().reloadSessions()
            }
            29 -> {
                val (provider, model) = (p1 as String).split('/', limit = 2).let { it[0] to it.getOrNull(1) }
                vm.uiState.update { it.copy(selectedProviderId = provider, selectedModelId = model) }
            }
            else -> error("kind $kind")
        }
    }

    private fun toggle(ids: Set<String>, id: String) = if (id in ids) ids - id else ids + id
}

/** A bound reference to one of the chat's no-argument actions (kinds 9-15). */
class ActionReference(val receiver: Any, val kind: Int) :
    FunctionReferenceImpl(0, receiver, receiver.javaClass, "kind$kind", "kind$kind()V", 0),
    Function0<Any?> {
    constructor(kind: Int, receiver: Any) : this(receiver, kind)

    override fun invoke(): Any? {
        if (receiver is AndCodeApplication) {
            val registry = receiver.runtimeRegistry()
            when (kind) {
                // Open the local runtime's chat; open the usage screen (the usage of every runtime's chats).
                9 -> {
                    registry.findRuntime(app.runtime2.ProviderRegistry.LOCAL_ID)?.let { registry.connect(it) }
                    receiver.sessionManager.reloadSessions()
                }
                14 -> receiver.routeRequests.tryEmit("usage")
                else -> error("kind $kind")
            }
            return Unit
        }
        val vm = receiver as ChatViewModel
        when (kind) {
            10 -> vm.currentSessionId()?.let { vm.abortRun(it) }
            11 -> vm.resetSession()
            12 -> vm.uiState.update { it.copy(expandedIds = emptySet()) }
            13 -> {
                vm.currentSessionId()?.let { vm.loadMessages(it) }
                GlobalContext.get().get<SessionManager>().reloadSessions()
            }
            // The server's current models: the catalogue is fetched again, and the view model checks the chosen model once it comes.
            15 -> {
                vm.applyDefaultModel()
                GlobalContext.get().get<SessionManager>().refreshProviders()
            }
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** The two-argument provider-auth actions: 12 puts a field, 13 answers with a code. */
class BiReference(val kind: Int, val receiver: ProviderAuthViewModel2) :
    FunctionReferenceImpl(2, receiver, receiver.javaClass, "kind$kind", "kind$kind(Ljava/lang/Object;Ljava/lang/Object;)V", 0),
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            12 -> receiver.putAuthField(p1 as String, p2 as String)
            13 -> { receiver.connectProvider(p1 as String); receiver.submitAuthCode(p2 as String) }
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** The three-argument chat actions: 3 switches a tool, 4 moves a queued draft ([p1], its id) from one place in its chat's queue to another. */
class TriReference(val kind: Int, val receiver: ChatViewModel) :
    FunctionReferenceImpl(3, receiver, receiver.javaClass, "kind$kind", "kind$kind(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V", 0),
    Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            3 -> receiver.uiState.update {
                val tools = it.enabledTools ?: (p1 as Set<*>).map { tool -> tool as String }.toSet()
                it.copy(enabledTools = if (p3 as Boolean) tools + (p2 as String) else tools - (p2 as String))
            }
            4 -> receiver.updateQueuedDrafts { drafts ->
                // The positions count in the chat's own queue (the drafts of the moved draft [p1]'s chat), as the screen shows it.
                val moved = drafts.firstOrNull { it.id == p1 } ?: return@updateQueuedDrafts drafts
                val positions = drafts.indices.filter { drafts[it].sessionId == moved.sessionId }
                val from = positions.getOrNull(p2 as Int)
                val to = positions.getOrNull(p3 as Int)
                if (from == null || to == null) drafts
                else drafts.toMutableList().apply { add(to, removeAt(from)) }
            }
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** Applies a system prompt to the chat (shown in the composer's prompt row). */
class ChatViewModelReference(val receiver: ChatViewModel) :
    FunctionReferenceImpl(1, receiver, receiver.javaClass, "applySystemPrompt", "applySystemPrompt(Ljava/lang/String;)V", 0),
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        receiver.uiState.update { it.copy(pendingSystemPrompt = (p1 as String?)?.let { text -> SystemPrompt(text) }) }
        return Unit
    }
}

/** Navigates to one of the drawer's routes: 7 inbox, 8 schedules. */
class NavigatorRoute(val navController: NavHostController, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            7 -> navController.navigate("inbox")
            8 -> navController.navigate("schedules")
            else -> error("kind $kind")
        }
        return Unit
    }
}

/**
 * 0: open the settings; 1: open the chat's connection: the remote-connection form while the chat runs on
 * no server (none, or a local runtime or agent), else the workspaces of its server.
 */
class NavigatorStateAction(val navController: NavHostController, val state: MutableState<Any?>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> navController.navigate("settings")
            1 -> navController.navigate(
                if ((state.value as app.session.ActiveChatSession?)?.location != app.session.ProviderLocation.OPEN_CODE) "remote-connection" else "workspaces",
            )
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** 1: closes the model dialog and opens the agents' settings. */
class NavigatorAction(val navController: NavHostController, val dialogState: MutableState<Any?>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 1) { "kind $kind" }
        dialogState.value = app.models.ModelDialogState()
        navController.navigate("settings-agents")
        return Unit
    }
}

/** 2: sets the Claude Code permission mode of the chat's session. */
class ConnectionAction(val manager: ConnectionViewModel, val chatState: MutableState<Any?>, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        check(kind == 2) { "kind $kind" }
        val sessionId = (chatState.value as app.chat.ChatUiState).sessionId ?: return Unit
        manager.setTerminalMode(p1 as app.runtime2.PermissionMode, sessionId)
        return Unit
    }
}

/** 2: clears the notifications of an answered request (its id). */
class ApplicationAction(val application: AndCodeApplication, val chatState: MutableState<Any?>, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        check(kind == 2) { "kind $kind" }
        application.notificationCanceller().cancelNotifications(p1 as String)
        return Unit
    }
}

/** 11: dismisses the interrupted-run notice. */
class ApplicationCallback(val application: AndCodeApplication, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        check(kind == 11) { "kind $kind" }
        application.interruptedRuns.dismiss()
        return Unit
    }
}

/**
 * Sets a route state: 0 queues a session to open ((id, title)), 1 sets the pending item and puts
 * its text in the composer (a queued prompt leaves the queue for it), 2 stores a draft text and puts it in the composer.
 */
class ViewModelStateCallback(val chatViewModel: ChatViewModel, val state: MutableState<Any?>, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> state.value = p1 as Pair<*, *>
            1 -> {
                state.value = p1
                (p1 as? MessageItem)?.let { chatViewModel.setInputText(it.text) }
                (p1 as? app.chat.QueuedMessageUi)?.let { entry ->
                    chatViewModel.updateQueuedDrafts { drafts -> drafts.filterNot { it.id == entry.id } }
                    chatViewModel.setInputText(entry.text)
                }
            }
            2 -> { state.value = p1; chatViewModel.setInputText(p1 as String) }
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** Clears a route state: 0 the queued session, 1 the pending item, 2 the queued session and the composer. */
class ViewModelStateAction(val chatViewModel: ChatViewModel, val state: MutableState<Any?>, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0, 1 -> state.value = null
            2 -> { state.value = null; chatViewModel.clearInput() }
            else -> error("kind $kind")
        }
        return Unit
    }
}

/** The chat route's session-sync effect opens the queued session; its settings-sync effect sends the queued message. */
typealias SyncSessionEffect = OpenSessionJob
typealias SyncSettingsEffect = SendPendingMessage

/** Sends the queued messages while the screen is resumed. */
internal class PendingMessagesEffect(
    val owner: LifecycleOwner,
    val chatViewModel: ChatViewModel,
    continuation: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { chatViewModel.sendNextQueued() }
    }
}

/** A new session starts with its banner shown again. */
internal class ResetFlagEffect(
    val sessionState: MutableState<Any?>,
    val dismissedState: MutableState<Any?>,
    continuation: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        dismissedState.value = false
    }
}

/** Opens the route a model-list event names, once. */
internal class ModelEventEffect(
    val store: ProjectActionsViewModel,
    val navController: NavHostController,
    val modelListState: MutableState<Any?>,
    continuation: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val state = modelListState.value as ModelListState
        val route = state.event ?: return
        modelListState.value = state.copy(event = null)
        navController.navigate(route)
    }
}
