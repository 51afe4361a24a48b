/*
 * Routes callbacks from settings, connection, workspace and file-browser screens to view models
 * and stores through one class whose integer kind picks the action, casting the receiver and the
 * single argument to the types that action needs. Most actions write a preference and then mirror
 * it into a state flow, or launch work in the receiver's viewModelScope and return Unit at once.
 * Kinds 15, 16 and 27 instead treat the argument as a Continuation and run a suspend call on it,
 * so the caller gets either the result or the suspended marker. A receiver or argument of the
 * wrong type for a kind fails with a cast exception.
 */
package app.settings2

import androidx.lifecycle.viewModelScope
import app.chat.ui.AppSettingsStore
import app.inbox.AndCodeUtils
import app.data.JsonConfig
import app.paths.isAndCodeLocalPath
import app.paths.joinPath
import app.paths.toAndCodeContainerPath
import app.paths.toLocalPath
import app.session.SessionLocation
import app.runtime2.LocalRuntimeManager
import app.chat.RuntimeManager
import app.settings.ProviderAuthViewModel2 as ProviderAuthViewModel
import app.util.HashUtils
import app.workspace.ConnectionViewModel
import app.workspace.FileBrowserViewModel
import app.workspace.FolderState
import app.workspace.WorkspaceViewModel
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/** Forwards a single-argument UI callback to [receiver]; [kind] selects which action runs. */
internal class ActionDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    /** [kind] bound to [receiver] without a method name (the provider settings page passes the referenced method's name too). */
    constructor(receiver: Any, kind: Int) : this(1, receiver, receiver.javaClass, "invoke", "invoke(Ljava/lang/Object;)Ljava/lang/Object;", 0, kind)

    /**
     * Every branch returns on its own, so the value of the when is unused. Any kind outside 0 to
     * 28 falls to the else branch, which selects a file node.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 0 to 14 call straight through to the provider-auth view model or its settings
            // repository. Kinds 10 and 11 accept any Number and narrow it to Float, so an Int or a
            // Double from the UI works as well.
            0 -> { (receiver as ProviderAuthViewModel).submitAuthCode(p1 as String); return Unit }
            1 -> { (receiver as ProviderAuthViewModel).connectProvider(p1 as String); return Unit }
            2 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsElevenLabsApiKey(p1 as String); return Unit }
            3 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsElevenLabsVoiceId(p1 as String); return Unit }
            4 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsElevenLabsModel(p1 as String); return Unit }
            5 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsBargeInEnabled(p1 as Boolean); return Unit }
            6 -> { (receiver as ProviderAuthViewModel).settingsRepository.setContinuousConversation(p1 as Boolean); return Unit }
            7 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsEnabled(p1 as Boolean); return Unit }
            8 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsProvider(p1 as String); return Unit }
            // Only kind 9 accepts null and passes it on unchanged as the engine choice; the plain
            // String casts elsewhere throw on null.
            9 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsAndroidEngine(p1 as String?); return Unit }
            10 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsSpeechRate((p1 as Number).toFloat()); return Unit }
            11 -> { (receiver as ProviderAuthViewModel).settingsRepository.setTtsPitch((p1 as Number).toFloat()); return Unit }
            12 -> { (receiver as ProviderAuthViewModel).settingsRepository.setOpenAiApiKey(p1 as String); return Unit }
            13 -> { (receiver as ProviderAuthViewModel).settingsRepository.setOpenAiVoice(p1 as String); return Unit }
            14 -> { (receiver as ProviderAuthViewModel).settingsRepository.setOpenAiModel(p1 as String); return Unit }
            15 -> {
                val viewModel = receiver as RuntimeManager
                // Returns the boxed Result, or COROUTINE_SUSPENDED when the call suspends.
                val check = suspend { viewModel.checkForUpdate() }
                // The lambda starts at once on the calling thread and does not pass through the
                // continuation's dispatcher.
                return check.startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            }
            16 -> {
                val viewModel = receiver as RuntimeManager
                val fetch = suspend { viewModel.fetchRollbackVersion() }
                return fetch.startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            }
            17 -> {
                val viewModel = receiver as AppSettingsStore
                val enabled = p1 as Boolean
                // The preference is written first and the state flow updated second, so observers
                // of state never see a value that is not yet in the preference store. Kinds 18 and
                // 19 keep the same order.
                HashUtils.putBoolean(viewModel.preferenceStore.prefs, "claude_import_terminal_sessions", enabled)
                viewModel.state.update { it.copy(claudeImportTerminalSessions = enabled) }
                return Unit
            }
            18 -> {
                val viewModel = receiver as AppSettingsStore
                val instructions = p1 as String
                HashUtils.putString(viewModel.preferenceStore.prefs, "agent_instructions", instructions)
                viewModel.state.update { it.copy(agentInstructions = instructions) }
                return Unit
            }
            19 -> {
                val viewModel = receiver as AppSettingsStore
                val actions = p1 as String
                HashUtils.putString(viewModel.preferenceStore.prefs, "global_project_actions", actions)
                viewModel.state.update { it.copy(globalProjectActions = actions) }
                return Unit
            }
            20 -> {
                val viewModel = receiver as ConnectionViewModel
                val flatNodes = p1 as String
                val workspace = viewModel.workspaceSession.state.value.workspace
                // The workspace is a snapshot taken when the callback runs, so later changes to
                // the session state do not reach this call.
                AndCodeUtils.openWorkspace(flatNodes, viewModel.repository, viewModel.chatController, workspace)
                return Unit
            }
            21 -> { (receiver as ConnectionViewModel).removeFolder(p1 as String); return Unit }
            22 -> {
                val result = p1 as String
                val viewModel = receiver as ConnectionViewModel
                val fullPath = result

                val currentFolders = viewModel.folderState.value.deleting
                // A folder already in the deleting set is ignored, so a repeated tap during a
                // delete does nothing.
                if (fullPath !in currentFolders) {
                    val activeSession = viewModel.repository.chatSessions.activeSession.value
                    // A null active session counts as not local.
                    val isLocalChat = activeSession?.location() == SessionLocation.LOCAL

                    // Local chats map the container path back to a folder under the host workspace directory.
                    val localPath =
                        if (isLocalChat && fullPath.isAndCodeLocalPath()) {
                            val containerPath = fullPath.toAndCodeContainerPath()

                            // For example, a container path /workspace/app/src becomes app/src and
                            // is resolved under workspaceHostDir. A path of /workspace alone trims
                            // to an empty string, which gives null and falls through to the plain
                            // removeFolder route.
                            containerPath.removePrefix("/workspace").trim('/').takeIf { it.isNotEmpty() }
                                ?.let { subpath ->
                                    viewModel.workspaceHostDir.toLocalPath(subpath)
                                }
                        } else {
                            null
                        }

                    // Without a host path, the folder goes through removeFolder followed by a
                    // refresh instead of a local delete.
                    if (localPath == null) {
                        viewModel.removeFolder(fullPath)
                        viewModel.refreshFolders()
                    } else {
                        // The path is marked as deleting and its old error is cleared before the
                        // launch. This lets the guard above block repeats while deleteLocalFolder
                        // runs.
                        viewModel.folderState.update {
                            FolderState(it.deleting + fullPath, it.deleteErrors - fullPath)
                        }
                        viewModel.viewModelScope.launch {
                            viewModel.deleteLocalFolder(fullPath, localPath)
                        }
                    }
                }
                return Unit
            }
            23 -> {
                val viewModel = receiver as ConnectionViewModel
                val dir = p1 as String
                // Only the error entry for one folder is dropped, and the deleting set is kept.
                // Removing a path that has no error changes nothing.
                viewModel.folderState.update { FolderState(it.deleting, it.deleteErrors - dir) }
                return Unit
            }
            24 -> {
                val viewModel = receiver as ConnectionViewModel
                val id = p1 as String
                val repository = viewModel.repository
                // This must be read before the lock, because inside the lock the stored selection
                // may already move to the first remaining connection.
                val wasSelected = repository.store.selectedConnectionId() == id
                val store = repository.store
                // Locking on the store keeps the read, filter and rewrite of the list from
                // interleaving with another writer that locks the same object. Example: removing B
                // from [A, B, C] while B is selected stores [A, C] and selects A. Removing the
                // only connection stores an empty list and a null selection.
                synchronized(store) {
                    val remaining = store.connections().filter { it.id != id }
                    store.prefs.edit().putString(
                        "connections",
                        JsonConfig.json.encodeToString(ListSerializer(ConnectionProfile.serializer()), remaining),
                    ).apply()
                    if (store.selectedConnectionId() == id) {
                        store.prefs.edit().putString("selected_connection", remaining.firstOrNull()?.id).apply()
                    }
                }
                // The flow is reloaded from the store. If the removed connection was selected,
                // selectConnection is called with the new first id; otherwise connectionItems is
                // rebuilt from the reloaded list.
                repository.connections.value = repository.loadConnections()
                if (wasSelected) {
                    repository.selectConnection(repository.store.connections().firstOrNull()?.id)
                } else {
                    repository.connectionItems.value = repository.toConnectionItems(repository.connections.value)
                }
                return Unit
            }
            25 -> {
                val viewModel = receiver as ConnectionViewModel
                val name = p1 as String
                val state = viewModel.browserState.value
                // The tapped name is joined onto the browser's current path, so it must be a child
                // name and not a full path.
                viewModel.openFolder(joinPath(state.currentPath, name))
                return Unit
            }
            26 -> {
                val viewModel = receiver as WorkspaceViewModel
                val index = (p1 as Number).toInt()
                // With no handler, nothing happens and isBusy stays as it was.
                val handler = viewModel.itemActionHandler ?: return Unit
                viewModel.uiState.update { it.copy(isBusy = true) }
                // isBusy is set before the launch and cleared after the handler returns, so the
                // flag covers the whole handler call.
                viewModel.viewModelScope.launch { handler(index); viewModel.uiState.update { it.copy(isBusy = false) } }
                return Unit
            }
            27 -> {
                val viewModel = receiver as LocalRuntimeManager
                val prepare = suspend { viewModel.prepare() }
                // Same continuation pattern as kinds 15 and 16, here to prepare the local runtime.
                return prepare.startCoroutineUninterceptedOrReturn(p1 as Continuation<Any?>)
            }
            28 -> {
                val viewModel = receiver as FileBrowserViewModel
                val path = p1 as String
                // The previous load is cancelled first, so only one load job is tracked at a time.
                viewModel.loadJob?.cancel(null)
                // The generation lets a newer request discard results of an older one.
                val generation = viewModel.loadGeneration + 1
                viewModel.loadGeneration = generation
                // Only the trimmed path decides whether a load runs, but the untrimmed path is
                // stored as currentPath. A blank path such as "  " clears nodes and visibleNodes,
                // sets loading to false and starts no job. Any other path keeps the old nodes
                // visible, with loading true, until loadNodes replaces them.
                val normalizedPath = path.trim()
                viewModel.uiState.update {
                    it.copy(
                        currentPath = path,
                        nodes = if (normalizedPath.isEmpty()) emptyList() else it.nodes,
                        visibleNodes = if (normalizedPath.isEmpty()) emptyList() else it.visibleNodes,
                        isLoadingNodes = normalizedPath.isNotEmpty(),
                    )
                }
                if (normalizedPath.isNotEmpty()) {
                    viewModel.loadJob =
                        viewModel.viewModelScope.launch {
                            // The generation captured here travels with the request; a later call
                            // bumps loadGeneration before this job finishes.
                            viewModel.loadNodes(
                                normalizedPath,
                                generation
                            )
                        }
                }
                return Unit
            }
            else -> {
                val viewModel = receiver as FileBrowserViewModel
                val node = p1 as OpenCodeFileNode
                // The path is read before the launch, so selectNode gets the folder that was shown
                // at tap time even if the path changes meanwhile.
                val currentPath = viewModel.uiState.value.currentPath
                viewModel.viewModelScope.launch { viewModel.selectNode(currentPath, node) }
                return Unit
            }
        }
    }
}
