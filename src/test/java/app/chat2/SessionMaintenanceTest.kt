/*
 * Tests session jobs and loaders against fake backends. backend() builds each fake as a dynamic
 * Proxy of ActiveChatSession: it answers a few methods, logs rename and existence calls into the
 * shared calls list, and is wrapped so that health checks always fail. register() places the first
 * backend in its own slot and the rest in a list of a ConnectionRepository, then puts that
 * repository into the global Koin context the code under test is built against. The last test uses
 * no backends: it checks how ModelSelectionApplier reconciles saved settings with the catalog on a
 * ChatViewModel.
 */
package app.chat2

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import agents.SessionRef
import app.agent.Agent
import app.chat.ChatViewModel
import app.chat.ui.AppSettingsState
import app.settings.SettingsUiState
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeModelLimit
import com.dalvaro.andcode.core.api.OpenCodeProvider
import androidx.test.core.app.ApplicationProvider
import app.connection.ConnectionRepository
import app.prefs.PreferenceStore
import app.session.ActiveChatSession
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** Session jobs: rename and clean-up after delete over the app's registered backends; the saved model choice check. */
@RunWith(RobolectricTestRunner::class)
class SessionMaintenanceTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * Writes are synchronized because one rename runs on Dispatchers.Default, and the app's loader
     * may call the backends from other threads.
     */
    private val calls = mutableListOf<String>()

    /** A backend that records its calls; [fails] makes renames throw. */
    private fun backend(id: String, fails: Boolean = false): ActiveChatSession {
        // Any method not handled below throws, so an unexpected call from a job fails the test.
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActiveChatSession::class.java)) { _, method, args ->
            when (method.name) {
                "getId" -> id
                "renameSession" -> {
                    // Logs the backend id, the session id and the new title.
                    synchronized(calls) { calls += "$id rename ${args[0]} ${args[1]}" }
                    // On success, returns a session carrying the requested id and title.
                    if (fails) throw IllegalStateException("HTTP 500") else OpenCodeSession(args[0] as String, title = args[1] as String)
                }
                "hasSession" -> synchronized(calls) { calls += "$id has ${args[0]}" }.let { true }
                "listSessions" -> listOf(OpenCodeSession("ses_$id"))
                "getAgent" -> Agent.CLAUDE_CODE
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ActiveChatSession
        // The app's session loader keeps checking the registered backends after the test: this one is never healthy.
        return object : ActiveChatSession by recorder {
            /**
             * The by-delegation sends every other call to the proxy; only checkHealth is replaced.
             */
            override suspend fun checkHealth(): Result<OpenCodeHealth> = Result.failure(IllegalStateException("backend $id"))
        }
    }

    private fun register(vararg backends: ActiveChatSession) {
        val registry = ConnectionRepository(PreferenceStore(app), backends.first(), backends.drop(1))
        loadKoinModules(module { single { registry } })
    }

    @Test
    fun theChatsListHoldsEveryBackendsSessions() = runBlocking {
        register(backend("a"), backend("b"))
        // One reference per backend, in registration order, each holding that backend's single
        // listed session.
        assertEquals(listOf(SessionRef("a", Agent.CLAUDE_CODE, "ses_a"), SessionRef("b", Agent.CLAUDE_CODE, "ses_b")), ItemListLoader(app).load())
    }

    @Test
    fun renameTriesTheBackendsInTurnAndReportsWhenNoneRenames() = runBlocking {
        register(backend("a", fails = true), backend("b"), backend("c"))
        val snackbars = SnackbarHostState()

        // With no backend named, a fails and b succeeds, so c is never tried and no snackbar
        // appears.
        ChatRenameJob(app, null, snackbars, app, "ses_1", "New title").rename()
        assertEquals(listOf("a rename ses_1 New title", "b rename ses_1 New title"), calls)
        assertEquals(null, snackbars.currentSnackbarData)

        // Narrowed to backend "a", which fails: the failure snackbar shows.
        calls.clear()
        // Runs in its own coroutine because the job is still running while its snackbar shows. The
        // test polls for the snackbar, dismisses it, and only then awaits the job.
        val shown = async(Dispatchers.Default) { ChatRenameJob(app, "a", snackbars, app, "ses_1", "Other").rename() }
        withTimeout(5_000) { while (snackbars.currentSnackbarData == null) delay(10) }
        assertEquals(app.getString(R.string.main_screen_rename_failed), snackbars.currentSnackbarData!!.visuals.message)
        // With "a" named, only "a" is tried, even though other backends could succeed.
        assertEquals(listOf("a rename ses_1 Other"), calls)
        snackbars.currentSnackbarData!!.dismiss()
        shown.await()
    }

    @Test
    fun cleanUpAfterDeleteChecksEveryBackendThenUnpinsTheSessions() = runBlocking {
        register(backend("a"), backend("b"))
        app.settings().updatePinnedSessions(setOf("ses_1", "ses_2", "ses_3"), true)

        SelectionSyncJob(app, setOf("ses_1", "ses_2")).run()
        // Every deleted id is checked on every backend. Compared as a set, so the order of the
        // calls is not fixed.
        assertEquals(setOf("a has ses_1", "b has ses_1", "a has ses_2", "b has ses_2"), calls.toSet())
        // Only ses_3, which was not in the job's set, stays pinned.
        assertEquals(setOf("ses_3"), app.settings().state.value.pinnedSessions)
    }

    @Test
    fun savedModelAndAgentAreKeptOnlyWhileTheCatalogListsThem() = runBlocking {
        // The model has a 200,000 context limit and a speed tier marked default, which should make
        // fast mode available and turned on, with "Faster" as its description.
        val fast = OpenCodeModel("m", limit = OpenCodeModelLimit(context = 200_000), speedTierId = "priority", speedTierDescription = "Faster", speedTierDefault = true)
        val catalog = mutableStateOf(SettingsUiState(providers = listOf(OpenCodeProvider("p", models = mapOf("m" to fast))), agents = listOf(OpenCodeAgent("build"))))
        val saved = mutableStateOf(AppSettingsState(providerId = "p", modelId = "m", agentId = "build"))
        val chat = ChatViewModel()

        // Passes the runBlocking scope as the applier's coroutine scope.
        ModelSelectionApplier(chat, catalog, saved).invoke(this)
        with(chat.state.value) { assertEquals(listOf("p", "m", "build", true, true, "Faster"), listOf(selectedProviderId, selectedModelId, selectedAgent, fastModeAvailable, fastModeEnabled, fastModeDescription)) }

        // A model the provider no longer lists drops both ids; an unlisted agent is dropped too.
        saved.value = AppSettingsState(providerId = "p", modelId = "gone", agentId = "plan")
        ModelSelectionApplier(chat, catalog, saved).invoke(this)
        with(chat.state.value) { assertEquals(listOf(null, null, null, false), listOf(selectedProviderId, selectedModelId, selectedAgent, fastModeAvailable)) }
    }
}
