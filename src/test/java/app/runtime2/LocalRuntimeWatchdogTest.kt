package app.runtime2

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStoppedEvent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The local runtime service's watchdog: a ready runtime left idle in the background is stopped after 15 minutes. */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeWatchdogTest {
    @Test
    fun idleRuntimeIsStoppedWithTheServiceWhenTheSettingIsOn() = runTest {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        app.settings().setLocalRuntimeIdleStopEnabled(true)
        val service = Robolectric.buildService(LocalRuntimeService::class.java).create().startCommand(0, 1).get()
        app.runtimeManager.stateFlow.value = RuntimeReadyEvent("1.0", 4096)
        service.idleTracker.clock = { testScheduler.currentTime }

        // Polls every minute while ready; the pass that finds 15 idle minutes hands the stop off and ends.
        LocalRuntimeWatchdog(service).run()
        assertTrue(testScheduler.currentTime >= 900_000L)
        assertTrue(service.pendingStop || service.manager.status == RuntimeStoppedEvent)

        // The stop runs on the service's scope and then posts the service's own stop to the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(RuntimeStoppedEvent, service.manager.status)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aStartCommandDuringTheStopKeepsTheService() = runTest {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        val generation = service.idleCounter.get()
        controller.startCommand(0, 2)
        service.stopIdleRuntime(generation)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RuntimeStoppedEvent, app.runtimeManager.status)
        assertFalse(shadowOf(service).isStoppedBySelf)
    }
}
