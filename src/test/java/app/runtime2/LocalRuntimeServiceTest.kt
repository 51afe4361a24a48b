/*
 * Runs the local runtime's foreground service under Robolectric against the application's own
 * runtime manager and settings. The first test lets the launcher queue a start and hands that
 * intent to a built service. It then waits for the ready status and the matching notification. The
 * other two tests drive the idle watchdog on virtual time, and check an idle stop that arrives
 * after a start command.
 */
package app.runtime2

import android.app.Notification
import android.app.NotificationManager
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
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/** The local runtime's foreground service: its start command brings the runtime up, its watchdog stops an idle one. */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeServiceTest {
    private val app: AndCodeApplication get() = ApplicationProvider.getApplicationContext()

    /**
     * Checks every 20 ms for up to 10 seconds, idling the main looper each round so that posted
     * work runs; on timeout it simply returns, and the next assertion fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun startCommandBringsTheInstalledRuntimeUp() {
        // Port 0 takes any free loopback port; the open socket plays a runtime that is already
        // listening, and use closes it when the test ends.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val manager = app.runtimeManager
            // The metadata's port is the socket's own, so the ready event and the notification
            // text must both name that port.
            File(manager.installDir.apply { mkdirs() }, "metadata.json").writeText("""{"version":"1.2.3","port":${server.localPort}}""")
            assertTrue(app.localRuntimeLauncher.hasStartIntent())
            val intent = shadowOf(app).nextStartedService
            val controller = Robolectric.buildService(LocalRuntimeService::class.java, intent).create().startCommand(0, 1)

            waitFor { manager.status is RuntimeReadyEvent }
            assertEquals(RuntimeReadyEvent("1.2.3", server.localPort), manager.status)
            // The notification follows the manager's status.
            waitFor {
                shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(LocalRuntimeService.NOTIFICATION_ID)
                    ?.extras?.getString(Notification.EXTRA_TEXT) == "Running 1.2.3 on port ${server.localPort}"
            }
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(LocalRuntimeService.NOTIFICATION_ID)
            assertEquals("Running 1.2.3 on port ${server.localPort}", notification.extras.getString(Notification.EXTRA_TEXT))
            controller.destroy()
        }
    }

    @Test
    fun idleRuntimeIsStoppedWithTheServiceWhenTheSettingIsOn() = runTest {
        app.settings().setLocalRuntimeIdleStopEnabled(true)
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create()
        val service = controller.get()
        app.runtimeManager.stateFlow.value = RuntimeReadyEvent("1.0", 4096)
        // With the idle tracker on the test scheduler's clock, the watchdog's minute-long delays
        // skip ahead in virtual time instead of taking 15 real minutes.
        service.idleTracker.clock = { testScheduler.currentTime }

        // Polls every minute while ready; the pass that finds 15 idle minutes hands the stop off and ends.
        LocalRuntimeWatchdog(service).run()
        // 900_000 ms is the 15 idle minutes.
        assertTrue(testScheduler.currentTime >= 900_000L)
        // The stop runs on the service's scope and then posts the service's own stop to the main thread.
        waitFor { shadowOf(service).isStoppedBySelf }
        assertEquals(RuntimeStoppedEvent, service.manager.status)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun aStartCommandDuringTheIdleStopKeepsTheService() = runTest {
        val controller = Robolectric.buildService(LocalRuntimeService::class.java).create()
        val service = controller.get()
        // This counter value is read before the start command and handed to stopIdleRuntime
        // afterwards, as an idle pass begun earlier would hand it.
        val generation = service.idleCounter.get()
        controller.startCommand(0, 2)
        service.stopIdleRuntime(generation)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }
}
