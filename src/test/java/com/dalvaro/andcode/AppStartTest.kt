/*
 * Starts the app under Robolectric from its Application and MainActivity and checks what startup
 * sets up: the Compose content, an onboarding-then-chat start destination, every nav route
 * opening, the registered chat backends, the boot receiver's state with the local runtime's
 * service start, and the stored model and agent reconciled against a published catalog. The
 * startup tests run the manifest's androidx.startup initializers through InitializationProvider
 * after clearing AppInitializer's static instance, and poll with awaitValue because that work runs
 * on Dispatchers.IO.
 */
package com.dalvaro.andcode

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.agent.Agent
import app.session.RuntimeCatalogState
import app.settings2.RouteUrls
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.startup.RuntimeAutoStartReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication

    /** androidx.startup keeps its initializer and what it ran in a static: each test's app starts afresh. */
    @Before
    fun forgetEarlierStartups() {
        // Nulls the private static sInstance by reflection so the next setupContentProvider builds
        // a fresh AppInitializer that runs the initializers again.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun startsFromItsApplicationAndLauncherActivity() {
        assertTrue(ApplicationProvider.getApplicationContext<android.content.Context>() is AndCodeApplication)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            assertEquals(Lifecycle.State.RESUMED, scenario.state)
            // Its content is the main screen's Compose shell.
            scenario.onActivity { assertTrue(it.findViewById<android.view.ViewGroup>(android.R.id.content)?.getChildAt(0) is androidx.compose.ui.platform.ComposeView) }
        }
    }

    /**
     * An empty compose rule has no activity of its own; it finds the Compose content of whatever
     * activity ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theNavHostStartsAtOnboardingUntilItIsDoneThenAtTheChat() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(app.getString(R.string.chat_welcome_title)).assertDoesNotExist()
            compose.onNodeWithText(app.getString(R.string.onboarding_welcome_title)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.onboarding_start)).performClick()
            compose.onNodeWithText(app.getString(R.string.chat_welcome_title)).assertIsDisplayed()
        }
        // The start tap stores ONBOARDING_COMPLETED, and the second launch reads it to begin at
        // the chat.
        assertTrue(app.preferenceStore().prefs.getBoolean(ONBOARDING_COMPLETED, false))
        // Once onboarding is done the app starts at the chat.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(app.getString(R.string.chat_welcome_title)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.onboarding_welcome_title)).assertDoesNotExist()
        }
    }

    /** Each route of the graph opens from MainActivity's NavHost with the holders MainNavHost hands it (route arguments as RouteUrls writes them). */
    @Test
    fun everyRouteOfTheNavHostOpens() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var nav: NavHostController? = null
            // Replaces the content with MainNavHost on a controller the test keeps, so it can read
            // the graph and navigate directly.
            scenario.onActivity { activity -> activity.setContent { MainNavHost(activity, rememberNavController().also { nav = it }) } }
            compose.mainClock.autoAdvance = false
            // With autoAdvance off, the clock moves only when advanced; 1000 ms lets the first
            // composition reach its start destination.
            compose.mainClock.advanceTimeBy(1000)
            val routes = mutableListOf<String>()
            scenario.onActivity { nav!!.graph.forEach { routes += it.route!! } }
            // The count of routes in the graph; adding or removing a route changes it.
            assertEquals(38, routes.size)
            val argument = Regex("\\{(\\w+)}")
            for (route in routes) {
                val target = argument.replace(route) { RouteUrls.encode(if (it.groupValues[1] == "url") "http://localhost:8080/" else "/workspace") }
                try {
                    scenario.onActivity { nav!!.navigate(target) }
                    compose.passTime(3000)
                } catch (t: Throwable) {
                    // Wraps the failure with the route pattern that broke.
                    throw AssertionError("route $route", t)
                }
            }
        }
    }

    /** The chat backends the app registers: the local OpenCode runtime, then Antigravity, Claude Code and Codex (AppDefinitions case 2). */
    @Test
    fun theLocalAgentsAreRegisteredAsChatBackends() {
        val backends = app.runtimeRegistry().runtimes.value
        // Compared as an ordered list, so registration order counts.
        assertEquals(listOf(Agent.OPEN_CODE, Agent.ANTIGRAVITY, Agent.CLAUDE_CODE, Agent.CODEX), backends.map { it.agent })
        assertEquals("codex-local", backends.last().id)
    }

    @Test
    fun startupStartsTheInstalledLocalRuntimeAndKeepsTheBootReceiverOn() {
        // The rootfs directory and a metadata.json with version and port mark the local runtime as
        // installed.
        File(app.filesDir, "runtime/environment/rootfs").mkdirs()
        File(app.filesDir, "runtime/metadata.json").writeText("""{"version":"1.2.3","port":4096}""")

        startup()

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState())
        // nextStartedService stays null until a service has started, so it is polled.
        val started = awaitValue { shadowOf(app).nextStartedService }
        assertEquals("com.example.andcode.local.START", started.action)
    }

    @Test
    fun startupWithoutAnInstalledRuntimeTurnsTheBootReceiverOff() {
        startup()

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState())
    }

    @Test
    fun startupReconcilesTheStoredModelAndAgentWithThePublishedCatalog() {
        // A stored pair whose provider is no longer connected and no model: the recent
        // "openai/gpt-5" is connected and offered, so it wins over the "opencode" fallback.
        app.preferenceStore().prefs.edit()
            .putString("provider_id", "gone")
            .putString("recent_models", "gone/x\nopenai/gpt-5")
            .putString("agent_id", "removed")
            .commit()
        // The initializers start before any catalog is published, so reconciling happens only when
        // uiState changes below.
        startup()

        app.sessionManager.uiState.value = RuntimeCatalogState(
            runtime = null,
            health = OpenCodeHealth(ok = true),
            providers = ProviderCatalog(
                all = listOf(provider("opencode", "big-pickle"), provider("openai", "gpt-4o", "gpt-5")),
                connected = listOf("opencode", "openai"),
            ),
            agents = listOf(OpenCodeAgent(name = "build", mode = "primary")),
        )

        // Waits until the stored agent "removed" is replaced by "build", the catalog's only agent.
        val settings = awaitValue { app.settings().updates.value.takeIf { it.agentId == "build" } }
        assertEquals("openai" to "gpt-5", settings.providerId to settings.modelId)
        // "openai/gpt-5" was second in the stored recents ("gone/x", then it), and after
        // reconciling it heads the list.
        assertEquals("openai/gpt-5", app.settings().updates.value.recentModels.first())
    }

    /** Runs the manifest's initializers; returns once the catalog reconciler watches this app's session manager. */
    private fun startup() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // takeIf turns a subscriber count of 0 into null, so the poll ends only once something
        // collects uiState.
        awaitValue { app.sessionManager.uiState.subscriptionCount.value.takeIf { it > 0 } }
    }

    private fun provider(id: String, vararg models: String) =
        OpenCodeProvider(id = id, models = models.associateWith { OpenCodeModel(id = it, providerId = id) })

    private fun receiverState() =
        app.packageManager.getComponentEnabledSetting(ComponentName(app, RuntimeAutoStartReceiver::class.java))

    /** The initializers' work runs on Dispatchers.IO: waits up to 5 s for [read] to give a value. */
    private fun <T : Any> awaitValue(read: () -> T?): T {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            // Polls every 20 ms and makes one last read after the deadline, so a value arriving
            // right at 5 s still counts.
            read()?.let { return it }
            Thread.sleep(20)
        }
        return read() ?: throw AssertionError("nothing arrived within 5 s")
    }
}
