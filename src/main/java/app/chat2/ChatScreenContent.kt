/*
 * Builds the chat screen from state holders, view models, launchers and settings captured at
 * construction. When invoked it emits one node holding the drawer and main content, which are
 * passed together to G3_2.c, and then a snackbar host. After that it adds up to three dialogs:
 * provider setup, server status and setup, each gated by its own Boolean holder. The drawer and
 * main content are given the very same holder objects, such as serverClient, isBlocked and
 * isSearching, so both see one shared state. Every callback handed to a dialog is stored through
 * the composer and rebuilt only when one of its inputs changes.
 */
package app.chat2

import android.content.Context
import androidx.compose.foundation.layout.FillElement
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import actions.ViewModelAction
import app.chat.ChatViewModel
import app.MessageDialogKt
import com.dalvaro.andcode.AndCodeApplication
import app.workspace.ConnectionViewModel
import connection.StateAction
import dialog.SetupDialogKt
import java.io.File
import P.G3_2
import P.R2_2
import P.f5_2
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

/**
 * Implements O3.e_2 through a two-argument invoke. The constructor only stores what it is given,
 * and no holder's value is read until invoke runs, so each call reads the values current at that
 * moment.
 */
class ChatScreenContent(
    val application: AndCodeApplication,
    val providerViewModel: ProviderAuthViewModel,
    val connectionViewModel: ConnectionViewModel,
    val chatViewModel: ChatViewModel,
    val showSetupDialog: S.Z_2,
    val context: Context,
    val uriHandler: F1.I_2,
    val drawerState: P.Y1_2,
    val gesturesEnabled: Boolean,
    val snackbarHostState: f5_2,
    val sessions: List<*>,
    val coroutineScope: Z3.B_2,
    serverClient: S.Z_2,
    messages: ArrayList<*>,
    val chatActions: ChatActions,
    val launchScope: Z3.B_2,
    val isMenuOpen: S.Z_2,
    val sessionId: String,
    hasMore: S.Z_2,
    isBlocked: S.Z_2,
    isRefreshing: S.Z_2,
    isSearching: S.Z_2,
    val searchQuery: S.Z_2,
    val selectedSession: S.Z_2,
    val isRenaming: S.Z_2,
    val sessionTitle: String,
    val onBack: O3.a_2,
    showModelPicker: S.Z_2,
    showAgentPicker: S.Z_2,
    showAttachMenu: S.Z_2,
    val providerRepository: ProviderRepository,
    isSending: S.Z_2,
    isAborting: S.Z_2,
    val modelName: String,
    val agentName: String,
    inputText: S.Z_2,
    attachments: S.Z_2,
    scrollToBottom: S.Z_2,
    val navController: Z2.S_2,
    val onOpenFile: O3.c_2,
    val imagePicker: d.h_2,
    val onOpenSettings: O3.a_2,
    val keyboardController: E0.h1,
    val pendingImages: List<*>,
    showCommandMenu: S.Z_2,
    val workspaceDir: File,
    val fileLauncher: d.h_2,
    val onNewSession: O3.a_2,
    val isTablet: Boolean,
    val cameraLauncher: d.h_2,
    val imageLoader: app.inbox.F_2,
    showShareSheet: S.Z_2,
    showDeleteDialog: S.Z_2,
    val listState: j3.z0_2,
    showExportDialog: S.Z_2,
    val exportLauncher: d.h_2,
    val workspaceName: String,
    val showThinking: S.Z_2,
    val showToolCalls: S.Z_2,
    val autoScroll: S.Z_2,
    val largeFont: S.Z_2,
    val compactMode: S.Z_2,
    val wordWrap: S.Z_2,
    val selectedTab: S.e0_2,
    val showTodoPanel: S.Z_2,
    val showDiffPanel: S.Z_2,
    val showFilePanel: S.Z_2,
    val showServerStatus: S.Z_2,
    val showSessionInfo: S.Z_2,
    val showProviderDialog: S.Z_2
) : O3.e_2 {
    // Parameters typed S.Z_2 are kept in fields of type S.V0_2, which the assignment shows to be a
    // supertype. invoke casts each one back to S.Z_2 before passing it on; those casts always hold
    // because every field is a val assigned from such a parameter.
    val serverClient: S.V0_2 = serverClient
    // Typed as List but always the ArrayList given to the constructor, which is why the cast back
    // to ArrayList in invoke holds.
    val messages: List<*> = messages
    val hasMore: S.V0_2 = hasMore
    val isBlocked: S.V0_2 = isBlocked
    val isRefreshing: S.V0_2 = isRefreshing
    val isSearching: S.V0_2 = isSearching
    val showModelPicker: S.V0_2 = showModelPicker
    val showAgentPicker: S.V0_2 = showAgentPicker
    val showAttachMenu: S.V0_2 = showAttachMenu
    val isSending: S.V0_2 = isSending
    val isAborting: S.V0_2 = isAborting
    val inputText: S.V0_2 = inputText
    val attachments: S.V0_2 = attachments
    val scrollToBottom: S.V0_2 = scrollToBottom
    val showCommandMenu: S.V0_2 = showCommandMenu
    val showShareSheet: S.V0_2 = showShareSheet
    val showDeleteDialog: S.V0_2 = showDeleteDialog
    val showExportDialog: S.V0_2 = showExportDialog

    // o is cast to the composer and o1 to a Number. When the low two bits of that number equal 2
    // and composer.E() is true, only composer.U() runs and the whole build below is skipped.
    override fun invoke(o: Any?, o1: Any?): Any {
        val composer = o as S.r_2
        if (((o1 as Number).toInt() and 3) == 2 && composer.E()) {
            composer.U()
        } else {
            val modifierCompanion = e0.n_2.b
            val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
            val measurePolicy: B0.I_2 = y.q_2.e(e0.b_2.h, false)
            // composer.P is captured before the node is started so that it can be compared
            // afterwards with what composer.P() returns.
            val compositeKeyHash = composer.P
            val localMap: S.k0_2 = composer.m()
            val boxModifier: e0.q_2 = e0.a_2.d(composer, fillMaxSize)
            val nodeFactory: D0.i_2 = D0.j.b
            // The box node can only be emitted through the UI applier
            if (composer.a !is S.e_2) {
                S.d_2.N()
                throw NullPointerException()
            }
            // composer.O chooses between creating the node from nodeFactory with composer.l and
            // calling composer.n0. The same flag later forces the key hash to be written.
            composer.e0()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.n0()
            }
            S.d_2.c0(D0.j.f, composer, measurePolicy)
            S.d_2.c0(D0.j.e, composer, localMap)
            val setCompositeKeyHash: D0.h_2 = D0.j.g
            // The hash is written when composer.O is set or when composer.P() no longer equals the
            // captured value, so an unchanged hash on the other path is left alone.
            if (composer.O || composer.P() != compositeKeyHash) {
                r.a_2.j(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
            }
            S.d_2.c0(D0.j.d, composer, boxModifier)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            // The drawer and main content both receive these same objects, along with
            // selectedSession and isRenaming, so the two parts of the screen never hold separate
            // copies.
            val serverClientState = serverClient as S.Z_2
            val messageList = messages as ArrayList<*>
            val hasMoreState = hasMore as S.Z_2
            val isBlockedState = isBlocked as S.Z_2
            val isRefreshingState = isRefreshing as S.Z_2
            val isSearchingState = isSearching as S.Z_2
            // ChatDrawerContent gets the session list, paging, search and rename holders, and is
            // passed through a0.g_2.b under a fixed key before reaching G3_2.c as its first
            // argument.
            val drawerContent: a0.b_2 = a0.g_2.b(
                2079100681,
                ChatDrawerContent(
                    drawerState, sessions, coroutineScope, chatViewModel, uriHandler, serverClientState,
                    application, messageList, chatActions, launchScope, context, isMenuOpen, sessionId,
                    hasMoreState, isBlockedState, isRefreshingState, isSearchingState, searchQuery,
                    selectedSession, snackbarHostState, isRenaming
                ),
                composer
            )
            val showModelPickerState = showModelPicker as S.Z_2
            val showAgentPickerState = showAgentPicker as S.Z_2
            val showAttachMenuState = showAttachMenu as S.Z_2
            val isSendingState = isSending as S.Z_2
            val isAbortingState = isAborting as S.Z_2
            val inputTextState = inputText as S.Z_2
            val attachmentsState = attachments as S.Z_2
            val scrollToBottomState = scrollToBottom as S.Z_2
            val showCommandMenuState = showCommandMenu as S.Z_2
            val showShareSheetState = showShareSheet as S.Z_2
            val showDeleteDialogState = showDeleteDialog as S.Z_2
            val showExportDialogState = showExportDialog as S.Z_2
            // The ChatMainContent wrapper is the sixth argument, beside drawerState and
            // gesturesEnabled. The display and panel switches such as showThinking, largeFont and
            // showDiffPanel are only passed on and never read here. showServerStatus and
            // showProviderDialog are passed on too, and they are also the switches for two of the
            // dialogs below.
            G3_2.c(
                drawerContent, null, drawerState, gesturesEnabled, 0L,
                a0.g_2.b(
                    1534263332,
                    ChatMainContent(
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
                    ),
                    composer
                ),
                composer, 196614
            )
            // R2_2.l takes snackbarHostState and is called after G3_2.c, before composer.q(true).
            // Its placement is built from boxScope.a with e0.b_2.o, then y.e_2.j, y.e_2.h and the
            // 16f value.
            R2_2.l(
                snackbarHostState,
                androidx.compose.foundation.layout.a_2.k(
                    y.e_2.h(y.e_2.j(boxScope.a(modifierCompanion, e0.b_2.o))), 16f
                ),
                null, composer, 6, 4
            )
            composer.q(true)

            // Provider setup dialog
            composer.a0(396670721)
            // The provider block's outer composer.a0 runs whether or not the dialog is visible and
            // is closed by the q(false) after the if. Every inner a0 below is likewise matched by
            // exactly one q(false) on each path.
            val showProviderDialog = this.showProviderDialog
            // The holder must contain a Boolean; any other value fails the cast.
            val providerDialogVisible = showProviderDialog.value as Boolean
            val empty = S.m_2.a
            if (providerDialogVisible) {
                val application = this.application
                val apiKey = application.preferences.apiKey
                // hasApiKey is false when the stored key is null or when W3.s_2.h1 returns true
                // for it. Only this flag reaches the dialog, never the key itself.
                val hasApiKey = !(apiKey == null || W3.s_2.h1(apiKey))
                composer.a0(396675184)
                // This pattern holds for every callback below. If the composer.h or composer.f
                // result is true, or composer.P() returns `empty`, a new object is built and
                // stored with composer.k0; otherwise the object from composer.P() is used as is.
                // For example, a second pass with the same application hands the dialog the
                // ApplicationUpdateAction that is already stored.
                val applicationChanged = composer.h(application)
                var saveAction = composer.P()
                if (applicationChanged || saveAction === empty) {
                    saveAction = ApplicationUpdateAction(application, null)
                    composer.k0(saveAction)
                }
                val onSaveKey = saveAction as O3.e_2
                composer.q(false)
                composer.a0(396695002)
                val providerViewModel = this.providerViewModel
                val providerChanged = composer.h(providerViewModel)
                var providerAction = composer.P()
                if (providerChanged || providerAction === empty) {
                    providerAction = ProviderUpdateAction(providerViewModel, null)
                    composer.k0(providerAction)
                }
                val onProviderAction = providerAction as O3.c_2
                composer.q(false)
                composer.a0(396697392)
                val connectionViewModel = this.connectionViewModel
                val connectionChanged = composer.h(connectionViewModel)
                val chatViewModel = this.chatViewModel
                // `or` does not short-circuit, so composer.h runs for chatViewModel even when the
                // connection check is already true. The same holds for every `or` chain below.
                val viewModelsChanged = connectionChanged or composer.h(chatViewModel)
                var connectAction = composer.P()
                if (viewModelsChanged || connectAction === empty) {
                    connectAction = ViewModelAction(connectionViewModel, 20, chatViewModel)
                    composer.k0(connectAction)
                }
                val onConnect = connectAction as O3.c_2
                // This callback has no inputs. A StateAction over showProviderDialog is built and
                // stored only when the result of B.u0_2.f is `empty`.
                var dismissAction = B.u0_2.f(396706222, composer, false)
                if (dismissAction === empty) {
                    dismissAction = StateAction(showProviderDialog, 11)
                    composer.k0(dismissAction)
                }
                val onDismiss = dismissAction as O3.a_2
                composer.q(false)
                // Besides the flag, the dialog gets four callbacks: one over the application, one
                // over the provider view model, one over both the connection and chat view models,
                // and one over showProviderDialog.
                ChatDialogsKt.ProviderSetupDialog(hasApiKey, onSaveKey, onProviderAction, onConnect, onDismiss, composer, 24576)
            }
            composer.q(false)

            // Server status dialog
            composer.a0(396709553)
            val showServerStatus = this.showServerStatus
            if (showServerStatus.value as Boolean) {
                // serverClient may hold null; the nullable cast allows that.
                val client = serverClient.value as ServerClient?
                composer.a0(396710682)
                // A new status flow is built when composer.f(client) is true or nothing is stored
                // yet. The client is read again at that point, and without a client the flow comes
                // from c4.l_2.b(idle), so even a null client yields a flow.
                val clientChanged = composer.f(client)
                var stateFlow = composer.P()
                val idle = IdleServerState
                if (clientChanged || stateFlow === empty) {
                    val currentClient = serverClient.value as ServerClient?
                    stateFlow = currentClient?.statusFlow ?: c4.l_2.b(idle)
                    composer.k0(stateFlow)
                }
                val statusFlow = stateFlow as c4.a0_2
                composer.q(false)
                // serverState is the value read through S.d_2.z and may be null; both title and
                // message are chosen from it below.
                val serverState = S.d_2.z(statusFlow, composer).value as ServerState?
                composer.a0(396719054)
                var dismissAction = composer.P()
                if (dismissAction === empty) {
                    dismissAction = StateAction(showServerStatus, 12)
                    composer.k0(dismissAction)
                }
                val onDismiss = dismissAction as O3.a_2
                composer.q(false)
                // For the title, RunningServerState takes the first lookup and StartingServerState
                // the second. Every other state, including IdleServerState, MessageServerState,
                // ErrorServerState and null, takes the third. StartingServerState is matched by
                // equality with the object, not by type.
                val running = serverState is RunningServerState
                val starting = StartingServerState
                val title: String
                if (running) {
                    composer.a0(396725915)
                    title = a.a_2.T(2131755516, composer)
                    composer.q(false)
                } else if (serverState == starting) {
                    composer.a0(396728867)
                    title = a.a_2.T(2131756223, composer)
                    composer.q(false)
                } else {
                    composer.a0(396731454)
                    title = a.a_2.T(2131755581, composer)
                    composer.q(false)
                }
                val message: String
                // Idle and starting use the same lookups as their titles. A running state formats
                // its detail into a.a_2.U as the only argument, while MessageServerState and
                // ErrorServerState supply their own text. Any other state, null included, reaches
                // the throw.
                if (serverState == idle) {
                    composer.a0(396737662)
                    message = a.a_2.T(2131755581, composer)
                    composer.q(false)
                } else if (serverState == starting) {
                    composer.a0(396740707)
                    message = a.a_2.T(2131756223, composer)
                    composer.q(false)
                } else if (running) {
                    composer.a0(396743987)
                    message = a.a_2.U(2131755517, arrayOf<Any?>((serverState as RunningServerState).detail), composer)
                    composer.q(false)
                } else if (serverState is MessageServerState) {
                    composer.a0(396748185)
                    composer.q(false)
                    message = serverState.message
                } else {
                    if (serverState !is ErrorServerState) {
                        throw B.u0_2.b(396735723, composer, false)
                    }
                    composer.a0(396750426)
                    composer.q(false)
                    message = serverState.message
                }
                // onDismiss has no inputs, so it is built once as a StateAction over
                // showServerStatus and then reused.
                MessageDialogKt.MessageDialog(onDismiss, title, message, composer, 54)
            }
            composer.q(false)
            composer.a0(396763369)
            composer.q(false)

            // Setup dialog
            val showSetupDialog = this.showSetupDialog
            // Unlike the two dialogs above, this block's outer composer.a0 is opened only when
            // showSetupDialog holds true.
            if (showSetupDialog.value as Boolean) {
                composer.a0(1961038424)
                val localContext = composer.k(AndroidCompositionLocals_androidKt.b) as Context
                val applicationContext = localContext.applicationContext
                // `as?` makes app null when the application context is not an AndCodeApplication.
                // serviceState is then null, so false reaches a.a_2.O.
                val app: AndCodeApplication? = applicationContext as? AndCodeApplication
                composer.a0(616894797)
                val contextChanged = composer.f(localContext)
                var setupStateHolder = composer.P()
                // The initial setup state is built only when composer.f(localContext) is true or
                // the slot is `empty`. The service status is read only then, so a later change to
                // that status does not rebuild the holder by itself.
                if (contextChanged || setupStateHolder === empty) {
                    val status = app?.serviceMonitor?.status
                    val serviceState: ServiceState? = if (status != null) {
                        status.h.value as ServiceState?
                    } else {
                        null
                    }
                    setupStateHolder = S.d_2.S(a.a_2.O(localContext, serviceState is RunningServiceState), S.T_2.m)
                    composer.k0(setupStateHolder)
                }
                val setupState = setupStateHolder as S.Z_2
                composer.q(false)
                composer.a0(616904039)
                // The refresh action depends on app, setupState and localContext. It is handed to
                // S.d_2.h with localContext and app, and setupState.value is read only after that
                // call.
                val refreshInputsChanged = composer.h(app) or composer.f(setupState) or composer.h(localContext)
                var refreshAction = composer.P()
                if (refreshInputsChanged || refreshAction === empty) {
                    refreshAction = SetupRefreshAction(app, localContext, setupState, null)
                    composer.k0(refreshAction)
                }
                val onRefresh = refreshAction as O3.e_2
                composer.q(false)
                S.d_2.h(localContext, app, onRefresh, composer)
                val setupValue = setupState.value as SetupState
                composer.q(false)
                // These callbacks use the context field, not the localContext read above. Each is
                // keyed on showSetupDialog, and the first three also on context or uriHandler. The
                // two ContextDialogCallback objects differ only in their third argument.
                composer.a0(396800548)
                val dialogChanged = composer.f(showSetupDialog)
                val context = this.context
                val firstInputsChanged = dialogChanged or composer.h(context)
                var firstCallback = composer.P()
                if (firstInputsChanged || firstCallback === empty) {
                    firstCallback = ContextDialogCallback(showSetupDialog, context, 1)
                    composer.k0(firstCallback)
                }
                val onFirstAction = firstCallback as O3.a_2
                composer.q(false)
                composer.a0(396807660)
                val secondInputsChanged = composer.f(showSetupDialog) or composer.h(context)
                var secondCallback = composer.P()
                if (secondInputsChanged || secondCallback === empty) {
                    secondCallback = ContextDialogCallback(showSetupDialog, context, 2)
                    composer.k0(secondCallback)
                }
                val onSecondAction = secondCallback as O3.a_2
                composer.q(false)
                composer.a0(396814528)
                val dialogStateChanged = composer.f(showSetupDialog)
                val uriHandler = this.uriHandler
                val launcherInputsChanged = dialogStateChanged or composer.h(uriHandler)
                var launcherCallback = composer.P()
                if (launcherInputsChanged || launcherCallback === empty) {
                    launcherCallback = DialogLauncherCallback(uriHandler, showSetupDialog, 0)
                    composer.k0(launcherCallback)
                }
                val onLaunch = launcherCallback as O3.a_2
                composer.q(false)
                composer.a0(396820886)
                val closeInputsChanged = composer.f(showSetupDialog)
                var closeCallback = composer.P()
                if (closeInputsChanged || closeCallback === empty) {
                    closeCallback = StateAction(showSetupDialog, 13)
                    composer.k0(closeCallback)
                }
                val onClose = closeCallback as O3.a_2
                composer.q(false)
                SetupDialogKt.SetupDialog(setupValue, onFirstAction, onSecondAction, onLaunch, onClose, composer, 0)
            }
        }
        // The skipped path and the full build both return A3.A_2.a.
        return A3.A_2.a
    }
}
