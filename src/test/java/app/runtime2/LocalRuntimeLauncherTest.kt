/*
 * Checks how the local runtime's foreground service is started and stopped through intents.
 * Robolectric's shadow of the application records each started-service intent; the tests read
 * those intents back and check their action and extras. They then drive LocalRuntimeService with
 * the same intents. LocalRuntimeService.command parses an intent into an action, a set of agents
 * and a tools flag. Unknown agent ids are dropped.
 */
package app.runtime2

import android.app.Application
import app.agent.Agent
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starting the local runtime's foreground service: the launcher's START intent, its extras, and the service taking it. */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeLauncherTest {
    /**
     * A getter, so each access returns the current test's application.
     */
    private val context: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsTheServiceInTheForeground() {
        // hasStartIntent returns true and leaves a started-service intent for the shadow to hand
        // back.
        assertTrue(LocalRuntimeLauncher(context).hasStartIntent())
        // nextStartedService takes the next recorded intent off the shadow's queue.
        val intent = shadowOf(context).nextStartedService
        assertEquals(LocalRuntimeService::class.java.name, intent.component?.className)
        assertEquals("com.example.andcode.local.START", intent.action)
        // The plain start sends no agents and no full-tools flag.
        assertFalse(intent.hasExtra("com.example.andcode.local.AGENTS"))
        assertFalse(intent.hasExtra("com.example.andcode.local.FULL_DEVELOPMENT_TOOLS"))

        // create runs onCreate, then startCommand passes flags 0 and start id 1.
        val controller = Robolectric.buildService(LocalRuntimeService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        // The service keeps the start id it was last given.
        assertEquals(1, service.currentStartId.get())
        // Taking the start command puts the service in the foreground with NOTIFICATION_ID.
        assertEquals(LocalRuntimeService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        // An intent without extras parses to an empty agent set and false.
        assertEquals(LocalRuntimeService.Command("com.example.andcode.local.START", emptySet(), false), LocalRuntimeService.command(intent))
        controller.destroy()
    }

    @Test
    fun installStartCarriesAgentsAndTools() {
        assertTrue(startRuntimeService(context, "com.example.andcode.local.INSTALL_AND_START", setOf(Agent.CLAUDE_CODE, Agent.CODEX), true))
        val intent = shadowOf(context).nextStartedService
        // Agents are sent as string ids, here "claude" and "codex".
        assertArrayEquals(arrayOf("claude", "codex"), intent.getStringArrayExtra("com.example.andcode.local.AGENTS"))
        assertTrue(intent.getBooleanExtra("com.example.andcode.local.FULL_DEVELOPMENT_TOOLS", false))
        // putExtra replaces the agent list on the same intent; "nope" matches no agent and is
        // dropped.
        val command = LocalRuntimeService.command(intent.putExtra("com.example.andcode.local.AGENTS", arrayOf("claude", "nope")))
        assertEquals(setOf(Agent.CLAUDE_CODE), command.agents)
    }

    @Test
    fun stopCommandStopsTheRuntimeThenTheService() {
        val intent = android.content.Intent(context, LocalRuntimeService::class.java).setAction("com.example.andcode.local.STOP")
        val controller = Robolectric.buildService(LocalRuntimeService::class.java, intent).create().startCommand(0, 3)
        val service = controller.get()
        // stopRequested is already set when startCommand returns.
        assertTrue(service.stopRequested)
        // The runtime's stop runs first, off the main thread; the service stops itself after it.
        val deadline = System.currentTimeMillis() + 10_000
        // The stop finishes off the main thread, so the test polls every 20 ms for up to 10
        // seconds.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // After the stop, the manager reports RuntimeStoppedEvent and statusText shows it as
        // "Stopped".
        assertEquals(app.runtime.RuntimeStoppedEvent, service.manager.status)
        assertEquals("Stopped", service.status.value.let(LocalRuntimeService::statusText))
        controller.destroy()
    }
}
