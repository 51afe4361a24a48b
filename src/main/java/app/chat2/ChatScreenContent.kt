/*
 * Builds the chat screen from state holders, view models, launchers and settings captured at
 * construction. When invoked it emits one node holding the drawer and main content, which are
 * passed together to ModalNavigationDrawer, and then a snackbar host. After that it adds up to three dialogs:
 * provider setup, server status and setup, each gated by its own Boolean holder. The drawer and
 * main content are given the very same holder objects, such as serverClient, isBlocked and
 * isSearching, so both see one shared state. Every callback handed to a dialog is stored through
 * the composer and rebuilt only when one of its inputs changes.
 */
package app.chat2

import android.content.Context
import androidx.compose.ui.platform.LocalContext
import actions.ViewModelAction
import app.chat.ChatViewModel
import app.MessageDialogKt
import com.dalvaro.andcode.AndCodeApplication
import app.workspace.ConnectionViewModel
import connection.StateAction
import dialog.SetupDialogKt
import java.io.File
import app.dispatch2.ProjectActionsViewModel
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.SnackbarHostState
import provider.ProviderAuthViewModel
import provider.ProviderRepository
import server.ErrorServerState
import server.IdleServerState
import server.MessageServerState
import server.RunningServerState
import server.ServerClient
import server.ServerState
import server.StartingServerState
import service.RunningServiceState
import service.ServiceState
import setup.SetupRefreshAction
import setup.SetupState
import androidx.activity.compose.ManagedActivityResultLauncher
import server.statusFlow
import setup.readSetupState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Updater
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.materialize
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize

/**
 * Implements Function2<Any?, Any?, Any?> through a two-argument invoke. The constructor only stores what it is given,
 * and no holder's value is read until invoke runs, so each call reads the values current at that
 * moment.
 */
class ChatScreenContent(
    val application: AndCodeApplication,
    val providerViewModel: ProviderAuthViewModel,
    val connectionViewModel: ConnectionViewModel,
    val chatViewModel: ChatViewModel,
    val showSetupDialog: MutableState<Any?>,
    val context: Context,
    val uriHandler: NavHostController,
    val drawerState: DrawerState,
    val gesturesEnabled: Boolean,
    val snackbarHostState: SnackbarHostState,
    val sessions: List<*>,
    val coroutineScope: CoroutineScope,
    serverClient: MutableState<Any?>,
    messages: ArrayList<*>,
    val chatActions: ChatActions,
    val launchScope: CoroutineScope,
    val isMenuOpen: MutableState<Any?>,
    val sessionId: String,
    hasMore: MutableState<Any?>,
    isBlocked: MutableState<Any?>,
    isRefreshing: MutableState<Any?>,
    isSearching: MutableState<Any?>,
    val searchQuery: MutableState<Any?>,
    val selectedSession: MutableState<Any?>,
    val isRenaming: MutableState<Any?>,
    val sessionTitle: String,
    val onBack: Function0<Any?>,
    showModelPicker: MutableState<Any?>,
    showAgentPicker: MutableState<Any?>,
    showAttachMenu: MutableState<Any?>,
    val providerRepository: ProviderRepository,
    isSending: MutableState<Any?>,
    isAborting: MutableState<Any?>,
    val modelName: String,
    val agentName: String,
    inputText: MutableState<Any?>,
    attachments: MutableState<Any?>,
    scrollToBottom: MutableState<Any?>,
    val navController: ProjectActionsViewModel,
    val onOpenFile: Function1<Any?, Any?>,
    val imagePicker: ManagedActivityResultLauncher<Any?, Any?>,
    val onOpenSettings: Function0<Any?>,
    val keyboardController: SoftwareKeyboardController,
    val pendingImages: List<*>,
    showCommandMenu: MutableState<Any?>,
    val workspaceDir: File,
    val fileLauncher: ManagedActivityResultLauncher<Any?, Any?>,
    val onNewSession: Function0<Any?>,
    val isTablet: Boolean,
    val cameraLauncher: ManagedActivityResultLauncher<Any?, Any?>,
    val imageLoader: app.inbox.InboxViewModel,
    showShareSheet: MutableState<Any?>,
    showDeleteDialog: MutableState<Any?>,
    val listState: scheduling.ScheduleRepository,
    showExportDialog: MutableState<Any?>,
    val exportLauncher: ManagedActivityResultLauncher<Any?, Any?>,
    val workspaceName: String,
    val showThinking: MutableState<Any?>,
    val showToolCalls: MutableState<Any?>,
    val autoScroll: MutableState<Any?>,
    val largeFont: MutableState<Any?>,
    val compactMode: MutableState<Any?>,
    val wordWrap: MutableState<Any?>,
    val selectedTab: MutableIntState,
    val showTodoPanel: MutableState<Any?>,
    val showDiffPanel: MutableState<Any?>,
    val showFilePanel: MutableState<Any?>,
    val showServerStatus: MutableState<Any?>,
    val showSessionInfo: MutableState<Any?>,
    val showProviderDialog: MutableState<Any?>
) : Function2<Any?, Any?, Any?> {
    // Parameters typed MutableState<Any?> are kept in fields of type State<Any?>, which the assignment shows to be a
    // supertype. invoke casts each one back to MutableState<Any?> before passing it on; those casts always hold
    // because every field is a val assigned from such a parameter.
    val serverClient: State<Any?> = serverClient
    // Typed as List but always the ArrayList given to the constructor, which is why the cast back
    // to ArrayList in invoke holds.
    val messages: List<*> = messages
    val hasMore: State<Any?> = hasMore
    val isBlocked: State<Any?> = isBlocked
    val isRefreshing: State<Any?> = isRefreshing
    val isSearching: State<Any?> = isSearching
    val showModelPicker: State<Any?> = showModelPicker
    val showAgentPicker: State<Any?> = showAgentPicker
    val showAttachMenu: State<Any?> = showAttachMenu
    val isSending: State<Any?> = isSending
    val isAborting: State<Any?> = isAborting
    val inputText: State<Any?> = inputText
    val attachments: State<Any?> = attachments
    val scrollToBottom: State<Any?> = scrollToBottom
    val showCommandMenu: State<Any?> = showCommandMenu
    val showShareSheet: State<Any?> = showShareSheet
    val showDeleteDialog: State<Any?> = showDeleteDialog
    val showExportDialog: State<Any?> = showExportDialog

    // o is cast to the composer and o1 to a Number. When the low two bits of that number equal 2
    // and composer.skipping is true, only composer.skipToGroupEnd() runs and the whole build below is skipped.
    override fun invoke(o: Any?, o1: Any?): Any {
        val composer = o as Composer
        if (((o1 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifierCompanion = Modifier
            val fillMaxSize: Modifier = Modifier.fillMaxSize()
            val measurePolicy: MeasurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            // composer.compoundKeyHash is captured before the node is started so that it can be compared
            // afterwards with what composer.rememberedValue() returns.
            val compositeKeyHash = composer.compoundKeyHash
            val localMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val boxModifier: Modifier = composer.materialize(fillMaxSize)
            val nodeFactory: () -> ComposeUiNode = ComposeUiNode.Constructor
            // The box node can only be emitted through the UI applier
            if (composer.applier !is Applier<*>) {
                invalidApplier()
                throw NullPointerException()
            }
            // composer.inserting chooses between creating the node from nodeFactory with composer.createNode and
            // calling composer.useNode. The same flag later forces the key hash to be written.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash: ComposeUiNode.(Int) -> Unit = ComposeUiNode.SetCompositeKeyHash
            // The hash is written when composer.inserting is set or when composer.rememberedValue() no longer equals the
            // captured value, so an unchanged hash on the other path is left alone.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash); composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(boxModifier, ComposeUiNode.SetModifier)
            val boxScope = BoxScopeInstance
            // The drawer and main content both receive these same objects, along with
            // selectedSession and isRenaming, so the two parts of the screen never hold separate
            // copies.
            val serverClientState = serverClient as MutableState<Any?>
            val messageList = messages as ArrayList<*>
            val hasMoreState = hasMore as MutableState<Any?>
            val isBlockedState = isBlocked as MutableState<Any?>
            val isRefreshingState = isRefreshing as MutableState<Any?>
            val isSearchingState = isSearching as MutableState<Any?>
            // ChatDrawerContent gets the session list, paging, search and rename holders, and is
            // passed through composableLambda under a fixed key before reaching ModalNavigationDrawer as its first
            // argument.
            val drawerContent: ComposableLambda = composableLambda(composer, 2079100681, true, ChatDrawerContent(
                    drawerState, sessions, coroutineScope, chatViewModel, uriHandler, serverClientState,
                    application, messageList, chatActions, launchScope, context, isMenuOpen, sessionId,
                    hasMoreState, isBlockedState, isRefreshingState, isSearchingState, searchQuery,
                    selectedSession, snackbarHostState, isRenaming
                ))
            val showModelPickerState = showModelPicker as MutableState<Any?>
            val showAgentPickerState = showAgentPicker as MutableState<Any?>
            val showAttachMenuState = showAttachMenu as MutableState<Any?>
            val isSendingState = isSending as MutableState<Any?>
            val isAbortingState = isAborting as MutableState<Any?>
            val inputTextState = inputText as MutableState<Any?>
            val attachmentsState = attachments as MutableState<Any?>
            val scrollToBottomState = scrollToBottom as MutableState<Any?>
            val showCommandMenuState = showCommandMenu as MutableState<Any?>
            val showShareSheetState = showShareSheet as MutableState<Any?>
            val showDeleteDialogState = showDeleteDialog as MutableState<Any?>
            val showExportDialogState = showExportDialog as MutableState<Any?>
            // The ChatMainContent wrapper is the sixth argument, beside drawerState and
            // gesturesEnabled. The display and panel switches such as showThinking, largeFont and
            // showDiffPanel are only passed on and never read here. showServerStatus and
            // showProviderDialog are passed on too, and they are also the switches for two of the
            // dialogs below.
            val mainContent = composableLambda(composer, 1534263332, true, ChatMainContent(
                        gesturesEnabled, drawerState, uriHandler, sessionTitle, application, serverClientState,
                        connectionViewModel, onBack, isBlockedState, showModelPickerState, showAgentPickerState,
                        showAttachMenuState, providerRepository, context, isSendingState, providerViewModel,
                        hasMoreState, chatViewModel, isAbortingState, modelName, agentName, inputTextState,
                        attachmentsState, isSearchingState, scrollToBottomState, navController, onOpenFile,
                        imagePicker, onOpenSettings, keyboardController, coroutineScope, pendingImages,
                        showCommandMenuState, workspaceDir, launchScope, fileLauncher, onNewSession, isTablet,
                        cameraLauncher, isRefreshingState, imageLoader, chatActions, showShareSheetState,
                        showDeleteDialogState, listState, showExportDialogState, exportLauncher, workspaceName,
                        selectedSession, showThinking, showToolCalls, autoScroll, largeFont, compactMode,
                        wordWrap, selectedTab, showTodoPanel, showDiffPanel, showFilePanel, showServerStatus,
                        showSessionInfo, isRenaming, showProviderDialog
                    ))
            composeCall(composer, 0) {
                ModalNavigationDrawer(
                    drawerContent as @Composable () -> Unit, drawerState = drawerState, gesturesEnabled = gesturesEnabled,
                    content = mainContent as @Composable () -> Unit
                )
            }
            // SnackbarHost takes snackbarHostState and is called after ModalNavigationDrawer, before composer.endNode().
            // Its placement is built from boxScope.align with Alignment.BottomCenter, then navigationBarsPadding, imePadding
            // and 16.dp.
            composeCall(composer, 0) { SnackbarHost(
                snackbarHostState,
                with(boxScope) { modifierCompanion.align(Alignment.BottomCenter) }.navigationBarsPadding().imePadding().padding(16.dp)
            ) }
            composer.endNode()

            // Provider setup dialog
            composer.startReplaceGroup(396670721)
            // The provider block's outer composer.startReplaceGroup runs whether or not the dialog is visible and
            // is closed by the endReplaceGroup() after the if. Every inner startReplaceGroup below is likewise matched by
            // exactly one endReplaceGroup() on each path.
            val showProviderDialog = this.showProviderDialog
            // The holder must contain a Boolean; any other value fails the cast.
            val providerDialogVisible = showProviderDialog.value as Boolean
            val empty = Composer.Empty
            if (providerDialogVisible) {
                val application = this.application
                val apiKey = application.preferences().apiKey
                // hasApiKey is false when the stored key is null or when isBlank() returns true
                // for it. Only this flag reaches the dialog, never the key itself.
                val hasApiKey = !(apiKey == null || apiKey.isBlank())
                composer.startReplaceGroup(396675184)
                // This pattern holds for every callback below. If the composer.changedInstance or composer.changed
                // result is true, or composer.rememberedValue() returns `empty`, a new object is built and
                // stored with composer.updateRememberedValue; otherwise the object from composer.rememberedValue() is used as is.
                // For example, a second pass with the same application hands the dialog the
                // ApplicationUpdateAction that is already stored.
                val applicationChanged = composer.changedInstance(application)
                var saveAction = composer.rememberedValue()
                if (applicationChanged || saveAction === empty) {
                    saveAction = ApplicationUpdateAction(application, null)
                    composer.updateRememberedValue(saveAction)
                }
                val onSaveKey = saveAction as Function2<Any?, Any?, Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(396695002)
                val providerViewModel = this.providerViewModel
                val providerChanged = composer.changedInstance(providerViewModel)
                var providerAction = composer.rememberedValue()
                if (providerChanged || providerAction === empty) {
                    providerAction = ProviderUpdateAction(providerViewModel, null)
                    composer.updateRememberedValue(providerAction)
                }
                val onProviderAction = providerAction as Function1<Any?, Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(396697392)
                val connectionViewModel = this.connectionViewModel
                val connectionChanged = composer.changedInstance(connectionViewModel)
                val chatViewModel = this.chatViewModel
                // `or` does not short-circuit, so composer.changedInstance runs for chatViewModel even when the
                // connection check is already true. The same holds for every `or` chain below.
                val viewModelsChanged = connectionChanged or composer.changedInstance(chatViewModel)
                var connectAction = composer.rememberedValue()
                if (viewModelsChanged || connectAction === empty) {
                    connectAction = ViewModelAction(connectionViewModel, 20, chatViewModel)
                    composer.updateRememberedValue(connectAction)
                }
                val onConnect = connectAction as Function1<Any?, Any?>
                composer.endReplaceGroup()
                // This callback has no inputs. A StateAction over showProviderDialog is built and
                // stored only when composer.rememberedValue() is `empty`.
                composer.startReplaceGroup(396706222)
                var dismissAction = composer.rememberedValue()
                if (dismissAction === empty) {
                    dismissAction = StateAction(showProviderDialog, 11)
                    composer.updateRememberedValue(dismissAction)
                }
                val onDismiss = dismissAction as Function0<Any?>
                composer.endReplaceGroup()
                // Besides the flag, the dialog gets four callbacks: one over the application, one
                // over the provider view model, one over both the connection and chat view models,
                // and one over showProviderDialog.
                ChatDialogsKt.ProviderSetupDialog(hasApiKey, onSaveKey, onProviderAction, onConnect, onDismiss, composer, 24576)
            }
            composer.endReplaceGroup()

            // Server status dialog
            composer.startReplaceGroup(396709553)
            val showServerStatus = this.showServerStatus
            if (showServerStatus.value as Boolean) {
                // serverClient may hold null; the nullable cast allows that.
                val client = serverClient.value as ServerClient?
                composer.startReplaceGroup(396710682)
                // A new status flow is built when composer.changed(client) is true or nothing is stored
                // yet. The client is read again at that point, and without a client the flow comes
                // from MutableStateFlow(idle), so even a null client yields a flow.
                val clientChanged = composer.changed(client)
                var stateFlow = composer.rememberedValue()
                val idle = IdleServerState
                if (clientChanged || stateFlow === empty) {
                    val currentClient = serverClient.value as ServerClient?
                    stateFlow = currentClient?.statusFlow ?: MutableStateFlow(idle)
                    composer.updateRememberedValue(stateFlow)
                }
                val statusFlow = stateFlow as StateFlow<Any?>
                composer.endReplaceGroup()
                // serverState is the value read through collectAsState and may be null; both title and
                // message are chosen from it below.
                val serverState = composeCall(composer, 0) { (statusFlow).collectAsState() }.value as ServerState?
                composer.startReplaceGroup(396719054)
                var dismissAction = composer.rememberedValue()
                if (dismissAction === empty) {
                    dismissAction = StateAction(showServerStatus, 12)
                    composer.updateRememberedValue(dismissAction)
                }
                val onDismiss = dismissAction as Function0<Any?>
                composer.endReplaceGroup()
                // For the title, RunningServerState takes the first lookup and StartingServerState
                // the second. Every other state, including IdleServerState, MessageServerState,
                // ErrorServerState and null, takes the third. StartingServerState is matched by
                // equality with the object, not by type.
                val running = serverState is RunningServerState
                val starting = StartingServerState
                val title: String
                if (running) {
                    composer.startReplaceGroup(396725915)
                    title = composeCall(composer, 0) { stringResource(2131755516) }
                    composer.endReplaceGroup()
                } else if (serverState == starting) {
                    composer.startReplaceGroup(396728867)
                    title = composeCall(composer, 0) { stringResource(2131756223) }
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(396731454)
                    title = composeCall(composer, 0) { stringResource(2131755581) }
                    composer.endReplaceGroup()
                }
                val message: String
                // Idle and starting use the same lookups as their titles. A running state formats
                // its detail into stringResource as the only argument, while MessageServerState and
                // ErrorServerState supply their own text. Any other state, null included, reaches
                // the throw.
                if (serverState == idle) {
                    composer.startReplaceGroup(396737662)
                    message = composeCall(composer, 0) { stringResource(2131755581) }
                    composer.endReplaceGroup()
                } else if (serverState == starting) {
                    composer.startReplaceGroup(396740707)
                    message = composeCall(composer, 0) { stringResource(2131756223) }
                    composer.endReplaceGroup()
                } else if (running) {
                    composer.startReplaceGroup(396743987)
                    message = composeCall(composer, 0) { stringResource(2131755517, *arrayOf((serverState as RunningServerState).detail)) }
                    composer.endReplaceGroup()
                } else if (serverState is MessageServerState) {
                    composer.startReplaceGroup(396748185)
                    composer.endReplaceGroup()
                    message = serverState.message
                } else {
                    if (serverState !is ErrorServerState) {
                        composer.startReplaceGroup(396735723)
                        composer.endReplaceGroup()
                        throw NoWhenBranchMatchedException()
                    }
                    composer.startReplaceGroup(396750426)
                    composer.endReplaceGroup()
                    message = serverState.message
                }
                // onDismiss has no inputs, so it is built once as a StateAction over
                // showServerStatus and then reused.
                MessageDialogKt.MessageDialog(onDismiss, title, message, composer, 54)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(396763369)
            composer.endReplaceGroup()

            // Setup dialog
            val showSetupDialog = this.showSetupDialog
            // Unlike the two dialogs above, this block's outer composer.startReplaceGroup is opened only when
            // showSetupDialog holds true.
            if (showSetupDialog.value as Boolean) {
                composer.startReplaceGroup(1961038424)
                val localContext = composer.consume(LocalContext) as Context
                val applicationContext = localContext.applicationContext
                // `as?` makes app null when the application context is not an AndCodeApplication.
                // serviceState is then null, so false reaches readSetupState.
                val app: AndCodeApplication? = applicationContext as? AndCodeApplication
                composer.startReplaceGroup(616894797)
                val contextChanged = composer.changed(localContext)
                var setupStateHolder = composer.rememberedValue()
                // The initial setup state is built only when composer.changed(localContext) is true or
                // the slot is `empty`. The service status is read only then, so a later change to
                // that status does not rebuild the holder by itself.
                if (contextChanged || setupStateHolder === empty) {
                    val status = app?.serviceMonitor?.status
                    val serviceState: ServiceState? = if (status != null) {
                        status.value as ServiceState?
                    } else {
                        null
                    }
                    setupStateHolder = mutableStateOf(readSetupState(localContext, serviceState is RunningServiceState), structuralEqualityPolicy())
                    composer.updateRememberedValue(setupStateHolder)
                }
                val setupState = setupStateHolder as MutableState<Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(616904039)
                // The refresh action depends on app, setupState and localContext. It is handed to
                // LaunchedEffect with localContext and app, and setupState.value is read only after that
                // call.
                val refreshInputsChanged = composer.changedInstance(app) or composer.changed(setupState) or composer.changedInstance(localContext)
                var refreshAction = composer.rememberedValue()
                if (refreshInputsChanged || refreshAction === empty) {
                    refreshAction = SetupRefreshAction(app, localContext, setupState, null)
                    composer.updateRememberedValue(refreshAction)
                }
                val onRefresh = refreshAction as Function2<Any?, Any?, Any?>
                composer.endReplaceGroup()
                composeCall(composer, 0) { LaunchedEffect(localContext, app, onRefresh as suspend CoroutineScope.() -> Unit) }
                val setupValue = setupState.value as SetupState
                composer.endReplaceGroup()
                // These callbacks use the context field, not the localContext read above. Each is
                // keyed on showSetupDialog, and the first three also on context or uriHandler. The
                // two ContextDialogCallback objects differ only in their third argument.
                composer.startReplaceGroup(396800548)
                val dialogChanged = composer.changed(showSetupDialog)
                val context = this.context
                val firstInputsChanged = dialogChanged or composer.changedInstance(context)
                var firstCallback = composer.rememberedValue()
                if (firstInputsChanged || firstCallback === empty) {
                    firstCallback = ContextDialogCallback(showSetupDialog, context, 1)
                    composer.updateRememberedValue(firstCallback)
                }
                val onFirstAction = firstCallback as Function0<Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(396807660)
                val secondInputsChanged = composer.changed(showSetupDialog) or composer.changedInstance(context)
                var secondCallback = composer.rememberedValue()
                if (secondInputsChanged || secondCallback === empty) {
                    secondCallback = ContextDialogCallback(showSetupDialog, context, 2)
                    composer.updateRememberedValue(secondCallback)
                }
                val onSecondAction = secondCallback as Function0<Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(396814528)
                val dialogStateChanged = composer.changed(showSetupDialog)
                val uriHandler = this.uriHandler
                val launcherInputsChanged = dialogStateChanged or composer.changedInstance(uriHandler)
                var launcherCallback = composer.rememberedValue()
                if (launcherInputsChanged || launcherCallback === empty) {
                    launcherCallback = DialogLauncherCallback(uriHandler, showSetupDialog, 0)
                    composer.updateRememberedValue(launcherCallback)
                }
                val onLaunch = launcherCallback as Function0<Any?>
                composer.endReplaceGroup()
                composer.startReplaceGroup(396820886)
                val closeInputsChanged = composer.changed(showSetupDialog)
                var closeCallback = composer.rememberedValue()
                if (closeInputsChanged || closeCallback === empty) {
                    closeCallback = StateAction(showSetupDialog, 13)
                    composer.updateRememberedValue(closeCallback)
                }
                val onClose = closeCallback as Function0<Any?>
                composer.endReplaceGroup()
                SetupDialogKt.SetupDialog(setupValue, onFirstAction, onSecondAction, onLaunch, onClose, composer, 0)
            }
        }
        // The skipped path and the full build both return Unit.
        return Unit
    }
}
