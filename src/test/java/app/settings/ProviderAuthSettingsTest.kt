/*
 * Runs the provider settings view model against a real OpenCode server that is started once per
 * class in a temporary home, with a model server from TestServers as its backend. Results are
 * checked in the files the server writes under that home: auth.json for keys and opencode.json for
 * custom providers. awaitUntil pumps the Robolectric main looper while it polls, because
 * view-model work posted to the main thread would otherwise never run. The last test renders the
 * android-setup route in Compose and drives it with clicks and text input. Each test cancels the
 * shared scope, ending the SessionManager and DictionaryStore work started on it.
 */
package app.settings

import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.chat.ChatUiState
import app.chat.ui.AppSettingsStore
import app.chat2.ActionDispatcher2
import app.chat2.AuthScreen
import app.connection.ConnectionRepository
import app.runtime2.ConnectionState
import app.i18n.DictionaryStore
import app.prefs.PreferenceStore
import app.runtime2.ApiClientConfig
import app.runtime2.ProviderRepository
import app.runtime2.RuntimeService
import app.session.ActiveChatSession
import app.session.ErrorStrings
import app.session.ProviderLocation
import app.session.SessionManager
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The provider settings (auth methods, an API key, disconnecting) as ProviderAuthViewModel2 runs them on the real OpenCode server. */
@RunWith(RobolectricTestRunner::class)
class ProviderAuthSettingsTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Polls done every 20 ms for up to 30 seconds, idling the main looper before each sleep so
     * that queued main-thread work runs. After the deadline it throws IllegalStateException("timed
     * out").
     */
    private fun awaitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns an empty string while the server has not written auth.json yet, so contains checks
     * simply return false instead of failing on a missing file.
     */
    private fun storedAuth(): String = File(home, "data/opencode/auth.json").takeIf { it.exists() }?.readText().orEmpty()

    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))

    /** The settings view model over the test server, as the Koin graph builds it. */
    private fun settingsModel(
        connection: ActiveChatSession = this.connection,
        repository: ProviderRepository = ProviderRepository(PreferenceStore(app)),
    ): ProviderAuthViewModel2 {
        val preferences = PreferenceStore(app)
        val connections = ConnectionRepository(preferences, connection, emptyList())
        return ProviderAuthViewModel2(
            SessionManager(connections, scope, null, null, ErrorStrings(app)),
            AppSettingsStore(preferences),
            RuntimeService(preferences),
            repository,
            preferences,
            connections,
            DictionaryStore(app, preferences, scope),
            "rejected", "invalid", ApiClientConfig(), "base url", "empty", "failed",
        )
    }

    @Test
    fun anApiKeyIsStoredOnTheServerAndDisconnectedAgain() {
        val settings = settingsModel()
        try {
            // The auth methods come from the server when the connections are first seen; a provider without any gets an API key field.
            settings.loadProviderMethods("echo")
            // echo offers no auth methods of its own on the server, so the dialog holds the single
            // api method.
            val dialog = settings.uiState.value.dialog!!
            assertEquals(listOf("api"), dialog.methods.map { it.type })

            settings.selectMethod(0)
            // The value is padded with spaces, and the check below finds it stored trimmed as
            // exactly "sk-inbox-test".
            settings.setAuthValue("  sk-inbox-test ")
            settings.startAuthentication()
            // The wait also ends on a failed dialog, so a failure reaches the assertion instead of
            // running into the timeout.
            awaitUntil { settings.uiState.value.status != null || settings.uiState.value.dialog?.failed == true }
            assertEquals(AuthStatus.CONNECTED, settings.uiState.value.status)
            assertNull(settings.uiState.value.dialog)
            assertEquals(setOf("echo"), settings.uiState.value.connectedIds)
            assertTrue(storedAuth().contains("\"sk-inbox-test\""))

            // Called on a provider that is already connected, this takes its key off the server.
            // The test waits for authJob to finish and for the key to leave auth.json.
            settings.connectProvider("echo")
            awaitUntil { settings.authJob == null || settings.authJob?.isActive == false }
            awaitUntil { !storedAuth().contains("sk-inbox-test") }
            assertNull(settings.uiState.value.error)
            assertFalse(storedAuth().contains("\"echo\""))
        } finally {
            scope.cancel()
        }
    }

    /** A custom provider saved on the local runtime is written into its OpenCode config, which a restarted server lists; one the app wrote and that is gone since is dropped at the next save. */
    @Test
    fun aLocalCustomProviderIsWrittenIntoTheRuntimesConfig() {
        val config = File(home, "config/opencode/opencode.json")
        var reloads = 0
        // reloads counts the repository's reload callback, which fires once per save or removal
        // that rewrites the config.
        val repository = ProviderRepository(PreferenceStore(app), config) { reloads++ }
        val settings = settingsModel(ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), ProviderLocation.LOCAL), repository)
        // save opens the add dialog, puts a filled CustomProviderDialogState straight into
        // errorState, and submits it. It then waits until the dialog closes (null) or carries an
        // error, and requires that there be no error.
        fun save(id: String) {
            settings.openAddCustomProvider()
            settings.errorState.value = CustomProviderDialogState(id, "Mine $id", "${model.baseUrl}/v1", "m-1, m-2")
            settings.submitCustomProvider()
            awaitUntil { settings.errorState.value.let { it == null || it.error != null } }
            assertNull(settings.errorState.value?.error)
        }
        try {
            save("mine")
            assertEquals(1, reloads)
            // A second server starts on the same home with writeConfig = false, so it reads the
            // config exactly as the save wrote it.
            val restarted = TestServers.openCode(home, File(home, "work"), model.baseUrl, writeConfig = false)
            try {
                val providers = java.net.URL("${restarted.baseUrl}/config/providers").readText()
                // The listing holds the custom provider's name and its model m-2 alongside the
                // existing Echo provider, so the save added to the config rather than replacing
                // it.
                assertTrue(providers.contains("\"Mine mine\"") && providers.contains("\"m-2\"") && providers.contains("\"Echo\""))
            } finally {
                restarted.close()
            }
            // Removing it as the providers page does (ActionDispatcher2 kind 27) takes it out of the config again.
            ActionDispatcher2(1, settings, ProviderAuthViewModel2::class.java, "removeCustomProvider", "", 0, 27).invoke("mine")
            // The second reload shows that the removal rewrote the config.
            awaitUntil { reloads == 2 }
            val written = org.json.JSONObject(config.readText()).getJSONObject("provider")
            // Only echo is left under provider once "mine" has been removed.
            assertEquals(setOf("echo"), written.keys().asSequence().toSet())
        } finally {
            scope.cancel()
        }
    }

    /** The android-setup route (AuthScreen as AppNavGraphBuilder builds it) shows the sign-in states; its dialog saves an API key. */
    @Test
    fun theAndroidSetupRouteSavesAProvidersApiKey() {
        val settings = settingsModel()
        // The ConnectionViewModel comes from the app's running Koin graph, not from this test.
        val claudeManager: ConnectionViewModel = GlobalContext.get().get()
        try {
            settings.loadProviderMethods("echo")
            settings.selectProviderAuthMethod(0)
            compose.setContent {
                val navController = rememberNavController()
                val auth = settings.uiState.collectAsState()
                // While the settings have no dialog, an empty ProviderAuthDialogState is used, so
                // the screen always receives a value.
                val dialog = remember { derivedStateOf { auth.value.dialog ?: ProviderAuthDialogState("", "", emptyList()) } }
                val screen = AuthScreen(
                    app, claudeManager, ProviderAuthViewModel(connection) {}, app, settings,
                    remember { mutableStateOf<Any?>(ChatUiState()) }, navController, {},
                    claudeManager.connectionScreenState.collectAsState(), app.agentCoordinator.stateView.collectAsState(),
                    remember { mutableStateOf<ConnectionState>(ConnectionState.Idle) }, auth, dialog,
                )
                NavHost(navController, startDestination = "android-setup") {
                    composable("android-setup") { entry -> screen.Content(this, entry) }
                }
            }
            // With no runtime installed, the route shows the stopped server and two "Not
            // installed" labels.
            compose.onNodeWithText("Server stopped").assertExists()
            compose.onNodeWithText("Development tools not installed").assertExists()
            compose.onAllNodesWithText("Not installed").assertCountEquals(2)
            // Without an installed runtime the tools' install fails, and the route says so.
            compose.onNodeWithText("Install development tools").performScrollTo().performClick()
            // Compose's waitUntil gives the failed install up to 10 seconds to show its message.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Installing the development tools failed.").fetchSemanticsNodes().isNotEmpty() }

            // The matcher selects the editable API key field rather than any other node that only
            // shows the text.
            compose.onNode(hasText("API key") and hasSetTextAction()).performScrollTo().performTextInput(" sk-route-test ")
            compose.onNodeWithText("Save").performScrollTo().performClick()
            awaitUntil { settings.uiState.value.status != null || settings.uiState.value.dialog?.failed == true }
            assertEquals(AuthStatus.CONNECTED, settings.uiState.value.status)
            assertTrue(storedAuth().contains("\"sk-route-test\""))
            // The Save button is gone once the dialog has closed after connecting.
            compose.onNodeWithText("Save").assertDoesNotExist()
        } finally {
            scope.cancel()
        }
    }

    companion object {
        private lateinit var model: TestServers.Server
        private lateinit var server: TestServers.Server
        private lateinit var home: File

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Deleting home in stopServers removes the auth.json, config and work directory that
            // the tests write.
            home = TestServers.tempDir("opencode-home")
            model = TestServers.modelStandIn()
            server = TestServers.openCode(home, File(home, "work").apply { mkdirs() }, model.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            server.close()
            model.close()
            home.deleteRecursively()
        }
    }
}
