/*
 * Tests ChatViewModel against a local V2 test server that is started once for the class.
 * ApiSessions adapts that server's ProtocolDetectingOpenCodeApi to ActiveChatSession, and any
 * member it does not override reaches a reflection proxy that throws. Most tests create a session
 * straight on the API, select it in the view model, then poll state with awaitState, which pumps
 * the Robolectric main looper. The cases cover a streamed reply, a failed send, going offline,
 * filtering questions, deep-link routing, the full chat route UI with permission and question
 * cards, and error classification. startServer must run before api() is called.
 */
package app.chat

import android.os.Looper
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.chat.ui.AppSettingsState
import app.chat2.ChatScreenContent2
import app.chat2.composable
import app.dispatch.DispatchCoroutine
import app.dispatch2.ModelListState
import app.dispatch2.ProjectActionsViewModel
import app.dispatch2.RuntimeWork
import app.models.ModelDialogState
import app.prefs.PreferenceStore
import app.settings.ProviderAuthViewModel2
import app.workspace.ConnectionViewModel
import kotlinx.coroutines.launch
import org.junit.Rule
import org.koin.core.context.GlobalContext
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import app.chat2.ChatDeepLink
import app.chat2.OpenSessionJob
import app.chat2.SessionLoader
import app.session.RuntimeSessionRef
import com.dalvaro.andcode.AndCodeApplication
import app.agent.Agent
import app.backend.AgentConnectionState
import app.backend.BackendCapabilities
import app.permission.PermissionResponse
import app.session.ActiveChatSession
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.OpenCodeApiException
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.flow.update
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionRequest
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat controller against the V2 server stand-in (stubs/opencode-v2), through its own jobs. */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    /**
     * Only the chat route test sets content, but the rule is created for every test.
     */
    @get:Rule
    val compose = createComposeRule()

    /** The calls the chat makes, on the app's OpenCode client; any other call fails the test. */
    private class ApiSessions(private val api: ProtocolDetectingOpenCodeApi) : ActiveChatSession by unsupported() {
        // The id matches the ConnectionProfile id used in api(). serverId returns the same value,
        // so registry lookups by server id find this object.
        override val id = "v2"
        override val serverId get() = id
        override val displayName = "Stand-in"
        override val agent = Agent.OPEN_CODE
        override val location = ProviderLocation.OPEN_CODE
        // This flow is never updated here. Connectivity changes in the offline test come from the
        // view model's connection monitor, not from this flow.
        override val connectionState = MutableStateFlow<AgentConnectionState>(AgentConnectionState.Available)
        override val isEnabled = true
        override fun capabilities() = BackendCapabilities(
            supportsSessions = true, supportsInput = true, supportsAbort = true, isRemote = true, requiresLogin = false,
            supportsResume = true, queuesPromptsWhileRunning = false, supportsFork = false, supportsSummarize = false,
            supportsConfig = false, supportsProviderAuth = false, toolsEnabled = true,
        )
        override fun events() = api.events()
        override suspend fun health() = api.health()
        override suspend fun session(sessionId: String) = api.session(sessionId)
        // The parameter order is swapped here: the interface takes (title, directory) while the
        // client takes (directory, title).
        override suspend fun createSession(title: String?, directory: String?) = api.createSession(directory, title)
        // Both transcript members read the same endpoint, so either path gives the same messages.
        override suspend fun getSessionMessages(sessionId: String) = api.messages(sessionId)
        override suspend fun messages(sessionId: String) = api.messages(sessionId)
        // Sending goes through the asynchronous prompt call, and the reply arrives later on
        // events(), which is why the tests poll for it.
        override suspend fun sendPrompt(sessionId: String, request: PromptRequest) = api.promptAsync(sessionId, request)
        override suspend fun abortSession(sessionId: String) = api.abortSession(sessionId)
        override suspend fun pendingQuestions(directory: String?) = api.pendingQuestions(directory)
        override suspend fun providers() = api.providers()
        override suspend fun commands() = api.commands()
        override suspend fun skills() = api.skills()
        // Only reply.response, the wire value, is forwarded alongside the remember flag.
        override suspend fun replyToPermission(sessionId: String, requestId: String, reply: PermissionResponse, remember: Boolean) =
            api.respondPermission(sessionId, requestId, reply.response, remember)
    }

    /**
     * Each call builds a new client on the shared server. If startServer has not run yet, the
     * lateinit server throws.
     */
    private fun api() = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "v2", baseUrl = server.baseUrl))

    /** Runs the main looper until [done] holds, for at most 30 seconds. */
    private fun awaitState(vm: ChatViewModel, done: (ChatUiState) -> Boolean): ChatUiState {
        // The 30-second limit makes a stuck state fail with its last value instead of hanging the
        // run.
        val deadline = System.currentTimeMillis() + 30_000
        // The predicate is tested before any pumping, so a state that already holds returns at
        // once.
        while (!done(vm.state.value)) {
            check(System.currentTimeMillis() < deadline) { "state never came: ${vm.state.value}" }
            // Work posted to the main looper runs only when the test idles it, so without this the
            // view model's updates would never be seen.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives network threads time to deliver. At 20 ms a step, this allows
            // roughly 1,500 passes before the deadline.
            Thread.sleep(20)
        }
        return vm.state.value
    }

    @Test
    fun sendsAPromptAndShowsTheStreamedReply() {
        val api = api()
        val session = runBlocking { api.createSession(DIRECTORY, "chat") }
        val vm = ChatViewModel(backend = ApiSessions(api))
        vm.selectSession(session.id, "chat", directory = DIRECTORY)
        // A send is only made once the transcript has loaded and the event stream is up, so the
        // reply is not missed.
        awaitState(vm) { it.isLoaded && it.isConnected }

        vm.sendMessage("one two three four", false, null, null, false)
        // This is read right after sendMessage returns with no pumping, so the running flag must
        // be set synchronously.
        assertTrue(vm.state.value.isRunning)
        // This catches the assistant reply mid-stream: partly filled and still flagged as
        // streaming.
        val streaming = awaitState(vm) { state -> state.messages.any { !it.isUser && it.isStreaming && it.text.isNotEmpty() } }
        assertEquals("one two three four", streaming.messages.first { it.isUser }.text)

        val done = awaitState(vm) { state -> !state.isRunning && state.messages.any { !it.isUser && it.text == "four three two one" } }
        // The final transcript is exactly one user message and then one assistant message, so
        // streaming parts must not leave duplicates.
        assertEquals(listOf(true, false), done.messages.map { it.isUser })
        assertFalse(done.messages.any { it.isStreaming })
        // The finished run's token usage comes with the reloaded transcript (ContextUsageUpdater).
        val usage = awaitState(vm) { it.sessionUsage != null }
        assertEquals(4L, usage.sessionUsage!!.inputTokens)
        // The context figure must equal input plus output tokens of the session usage.
        assertEquals(usage.sessionUsage!!.inputTokens + usage.sessionUsage!!.outputTokens, usage.contextTokensUsed)
        // The server's stored transcript holds both texts in order, taken from each message's
        // first text part.
        assertEquals(listOf("one two three four", "four three two one"), runBlocking { api.messages(session.id) }.map { m ->
            m.parts.first { it.type == "text" }.text
        })
    }

    @Test
    fun aFailedSendEndsTheRunAndShowsTheError() {
        // This test uses its own server so that closing it leaves the shared one running for the
        // other tests.
        val lost = TestServers.v2StandIn()
        val api = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "lost", baseUrl = lost.baseUrl))
        val session = runBlocking { api.createSession(DIRECTORY, "lost") }
        val vm = ChatViewModel(backend = ApiSessions(api))
        vm.selectSession(session.id, "lost", directory = DIRECTORY)
        awaitState(vm) { it.isLoaded }
        // The server is closed after loading, so only the send itself fails.
        lost.close()

        vm.sendMessage("hello", false, null, null, false)
        val failed = awaitState(vm) { !it.isRunning }
        assertTrue(failed.error != null)
        // Both flags must be cleared on failure, or the composer would stay waiting. The user's
        // message stays, with no assistant entry.
        assertFalse(failed.awaitingResponse)
        assertEquals("hello", failed.messages.single().text)
    }

    @Test
    fun aLostStreamShowsOfflineAndPausesAutoRefreshUntilItComesBack() {
        val api = api()
        val session = runBlocking { api.createSession(DIRECTORY, "net") }
        // This test drives vm.connectionMonitor directly instead of waiting for a real network
        // change.
        val vm = ChatViewModel(backend = ApiSessions(api), usesNetworkMonitor = true)
        vm.selectSession(session.id, "net", directory = DIRECTORY)
        awaitState(vm) { it.isLoaded && it.isConnected }

        vm.connectionMonitor.reportStreamConnected(false)
        val offline = awaitState(vm) { !it.isConnected }
        assertEquals("No internet — reconnecting...", offline.connectionError)
        // While offline, auto-refresh is paused and the quality banner is shown together.
        assertTrue(vm.shouldPauseAutoRefresh && vm.showQualityBanner)

        vm.connectionMonitor.reportStreamConnected(true)
        // Back again, the offline error is gone.
        assertNull(awaitState(vm) { it.isConnected && !vm.shouldPauseAutoRefresh }.connectionError)
    }

    @Test
    fun openingASessionShowsOnlyItsOwnQuestionsAskedInItsDirectory() {
        val api = api()
        val session = runBlocking { api.createSession(DIRECTORY, "ask") }
        val askedIn = mutableListOf<String?>()
        // This wraps ApiSessions and overrides only pendingQuestions. It records each directory
        // asked for and returns one question for this session and one for session "other".
        val backend = object : ActiveChatSession by ApiSessions(api) {
            override suspend fun pendingQuestions(directory: String?): List<QuestionRequest> {
                askedIn += directory
                return listOf(QuestionRequest("q1", session.id, listOf(QuestionPrompt("Which?"))), QuestionRequest("q2", "other"))
            }
        }
        val vm = ChatViewModel(backend = backend)
        // No directory is given here, yet askedIn must end up as exactly [DIRECTORY]. The query
        // has to use the directory of the loaded session, and it is made once.
        vm.selectSession(session.id, "ask", directory = null)

        val shown = awaitState(vm) { it.pendingQuestions.isNotEmpty() }
        // q2 belongs to another session and is dropped, leaving only q1.
        assertEquals(listOf("q1"), shown.pendingQuestions.map { it.request.id })
        // One empty answer list is expected per prompt; q1 has a single prompt, so the result is
        // [[]].
        assertEquals(listOf(listOf<String>()), shown.pendingQuestions.single().selectedAnswers)
        assertEquals(listOf<String?>(DIRECTORY), askedIn)
        assertEquals(DIRECTORY, shown.replyDirectory)
    }

    @Test
    fun aChatDeepLinkSelectsItsServerMarksTheChatReadAndOpensIt() {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        val api = api()
        val session = runBlocking { api.createSession(DIRECTORY, "linked") }
        val backend = ApiSessions(api)
        val registry = app.runtimeRegistry()
        // The !! requires the application to already have an active runtime, which is kept as
        // home.
        val home = registry.activeRuntime.value!!
        registry.connect(backend)
        // Both runtimes are registered, so the link has to pick backend from the session entry's
        // server id.
        registry.connect(home)
        // This entry ties the session to backend.id, which is how SessionLoader finds its runtime.
        app.sessionManager.sessionEntriesState.value = listOf(RuntimeSessionRef(backend.id, null, session))
        // The chat starts unread so the test can check the link clears the mark.
        app.sessionMonitor().setSessionUnread(session.id, true)
        // A hand-built controller with routes "home" and "chat" lets the navigation be checked
        // without any UI.
        val nav = NavHostController(app).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph("home") { composable("home") {}; composable("chat") {} }
        }
        val opened = mutableStateOf<Pair<String, String>?>(null)
        var onOpen = 0
        // The loader runs inside runBlocking's scope, so its work is finished before the
        // assertions.
        runBlocking { SessionLoader(ChatDeepLink(1, session.id, null), { onOpen++ }, app, nav, mutableStateOf(home), opened)(this) }

        // The open callback must fire exactly once.
        assertEquals(1, onOpen)
        assertEquals(backend, registry.activeRuntime.value)
        assertFalse(session.id in app.sessionMonitor().state.value.unreadSessionIds)
        assertEquals(session.id to "linked", opened.value)
        assertEquals("chat", nav.currentDestination?.route)
        // The chat screen's OpenSessionJob hands the opened chat to the chat view model.
        val vm = ChatViewModel(backend = backend)
        // OpenSessionJob takes the pending (id, title) pair, opens it in the view model and resets
        // the holder to null.
        runBlocking { OpenSessionJob(app, vm, opened, mutableStateOf(registry.activeRuntime.value))(this) }
        assertEquals(null, opened.value)
        awaitState(vm) { it.sessionId == session.id && it.isLoaded }
    }

    @Test
    fun theChatRouteOpensTheQueuedSessionAndSendsTheComposerText() {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        val koin = GlobalContext.get()
        val api = api()
        val session = runBlocking { api.createSession(DIRECTORY, "route") }
        val backend = ApiSessions(api)
        val vm = ChatViewModel(backend = backend)
        // The host's states, as AppNavGraphBuilder hands them to the chat route (ChatScreenContent2).
        val chat = mutableStateOf<Any?>(vm.state.value)
        val transcript = mutableStateOf<Any?>(vm.state.value)
        // This collector keeps both host states equal to the view model's latest state, as the
        // route expects.
        vm.viewModelScope.launch { vm.state.collect { chat.value = it; transcript.value = it } }
        // The pair waits here until the route's session effect takes it.
        val queued = mutableStateOf<Any?>(session.id to "route")
        // No files are read and progress holds do nothing, so project actions need no file system.
        val noFiles = object : RuntimeWork {
            override fun readFiles(directoryPath: String) = null to null
            override fun startProgress(tag: String) = RuntimeWork.Hold {}
        }
        // Any dispatch run errors, so the test fails if the chat screen starts one.
        val store = ProjectActionsViewModel({ null }, { null }, PreferenceStore(app), DispatchCoroutine { _, _, _ -> error("no run") }, noFiles)
        compose.setContent {
            val nav = rememberNavController()
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {}
            val keyboard = LocalSoftwareKeyboardController.current!!
            val drawer = rememberDrawerState(DrawerValue.Closed)
            val scope = rememberCoroutineScope()
            // Wrapping in remember builds the screen content once, so recomposition does not
            // rebuild it with fresh states.
            val content = remember {
                // The launcher's concrete types differ from the parameter's, so it is cast
                // unchecked.
                @Suppress("UNCHECKED_CAST")
                ChatScreenContent2(
                    mutableStateOf<Any?>(backend), app, vm, "Chat", "", koin.get<ProviderAuthViewModel2>(), chat,
                    mutableStateOf<Any?>(koin.get<ConnectionViewModel>().connectionScreenState.value), nav, store, { it },
                    launcher as ManagedActivityResultLauncher<Any?, Any?>, koin.get(), { Unit }, keyboard, scope, drawer,
                    emptyList<Any?>(), mutableStateOf(null), app, app.filesDir, scope, mutableStateOf<Any?>(ModelListState()),
                    queued, mutableStateOf(null), mutableStateOf<Any?>(false), transcript, mutableStateOf<Any?>(emptyList<Any?>()),
                    mutableStateOf(null), mutableStateOf(null), mutableStateOf<Any?>(AppSettingsState()),
                    mutableStateOf<Any?>(ModelDialogState()), mutableStateOf<Any?>(emptyList<Any?>()), mutableStateOf<Any?>(false),
                    mutableStateOf(null), mutableStateOf(null), mutableIntStateOf(0), mutableStateOf(null), mutableStateOf(null),
                )
            }
            // "chat" is the start route, so the screen shows at once.
            NavHost(nav, "chat") { composable("chat", content = content) }
        }
        // The route's session effect (OpenSessionJob) opens the queued session in the view model.
        awaitState(vm) { it.sessionId == session.id && it.isLoaded && it.isConnected }
        // The queued pair is cleared once it has been opened.
        assertEquals(null, queued.value)

        compose.onNodeWithTag("chat-input").performTextInput("one two three four")
        // Waiting for idle lets the typed text reach state before Send is pressed.
        compose.waitForIdle()
        compose.onNodeWithText("Send").performClick()
        awaitState(vm) { s -> !s.isRunning && s.messages.any { !it.isUser && it.text == "four three two one" } }
        compose.waitForIdle()
        compose.onNodeWithText("four three two one").assertIsDisplayed()
        compose.onNodeWithText("one two three four").assertIsDisplayed()

        // A permission the agent asks for shows as the route's card (PermissionRequestContent); Allow once answers it.
        vm.uiState.update { it.copy(permissions = listOf(PermissionRequest("per_1", session.id, "bash", listOf("ls -la")))) }
        // The card can sit below the visible transcript, so the list is scrolled to it before
        // checking.
        compose.onNodeWithTag("chat-transcript").performScrollToNode(hasText("Allow once"))
        compose.onNodeWithText("ls -la").assertIsDisplayed()
        compose.onNodeWithText("Always allow").assertIsDisplayed()
        compose.onNodeWithText("Allow once").performClick()
        // Allow once must remove the request without setting an error, which means the reply call
        // succeeded.
        awaitState(vm) { it.permissions.isEmpty() && it.error == null }

        // An open question shows as the transcript's card (ChatListContent -> ChatItemRenderer kind 0 -> QuestionCard):
        // a tap picks an option, dismiss drops the card.
        val question = QuestionRequest("que_1", session.id, listOf(QuestionPrompt("Which side?", options = listOf(QuestionOption("Left"), QuestionOption("Right")))))
        vm.uiState.update { it.copy(pendingQuestions = listOf(PendingQuestionUi(question, emptyList(), false, null))) }
        compose.onNodeWithTag("chat-transcript").performScrollToNode(hasText("Which side?"))
        // Tapping "Right" must become the only selected answer for the single prompt.
        compose.onNodeWithText("Right").performClick()
        awaitState(vm) { it.pendingQuestions.single().selectedAnswers == listOf(listOf("Right")) }
        // The chosen option is drawn with a check-mark prefix.
        compose.onNodeWithText("✓ Right").assertIsDisplayed()
        // The match is limited to the question card so that another "Dismiss" on screen cannot be
        // clicked by mistake.
        compose.onNode(hasText("Dismiss") and hasAnyAncestor(hasTestTag("chat-question"))).performClick()
        awaitState(vm) { it.pendingQuestions.isEmpty() }
    }

    @Test
    fun errorsAreClassifiedByStatusAndText() {
        // Status 503, read from the exception's statusCode, counts as a transient connection
        // error.
        assertEquals(ErrorKind.TRANSIENT_CONNECTION, ErrorClassifier.classifyStatus(OpenCodeApiException(503, "").statusCode))
        assertEquals(ErrorKind.AUTHENTICATION, ErrorClassifier.classifyStatus(401))
        assertEquals(ErrorKind.TRANSIENT_CONNECTION, ErrorClassifier.classify("java.net.ConnectException: Connection refused"))
        assertEquals(ErrorKind.RUNTIME_NOT_READY, ErrorClassifier.classify("Runtime is not ready yet"))
        // A null message falls back to UNKNOWN.
        assertEquals(ErrorKind.UNKNOWN, ErrorClassifier.classify(null))
    }

    companion object {
        private const val DIRECTORY = "/workspace/project"
        private lateinit var server: TestServers.Server

        /**
         * Every member of ActiveChatSession, including property getters, throws
         * UnsupportedOperationException named after the member. Any call ApiSessions does not
         * override fails the test loudly.
         */
        private fun unsupported(): ActiveChatSession = Proxy.newProxyInstance(
            ActiveChatSession::class.java.classLoader,
            arrayOf(ActiveChatSession::class.java),
        ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as ActiveChatSession

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // One server serves every test in the class except the failed-send test, which starts
            // its own.
            server = TestServers.v2StandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
