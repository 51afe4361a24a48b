/*
 * Tests wireless adb pairing on the local-runtime management route with two stubs, and no real
 * device. A device stub process is started on two free ports with the pairing code 482913. A stub
 * adb binary is copied into the runtime's rootfs, and runtime metadata is written. The route is
 * then composed in a NavHost. The test first enters a wrong code, then the stub's code. Finally it
 * resets the registrar's state and recomposes the route to check that the link is found again.
 */
package app.chat2

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.compose.runtime.mutableStateOf
import app.runtime2.ConnectionState
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket

/**
 * Wireless debugging on the local-runtime route: adb (stubs/adb/adb in the rootfs, run through proot) pairs with
 * the device (stubs/adb/device.js) by its pairing port and code, then connects to its port.
 */
@RunWith(RobolectricTestRunner::class)
class WirelessAdbPairingTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>() as AndCodeApplication
    /**
     * Taken from the global Koin context that the application set up.
     */
    private val claudeManager: ConnectionViewModel = GlobalContext.get().get()
    /**
     * Port 0 lets the system pick a free port. The socket is closed at once so the stub can bind
     * to that port.
     */
    private val pairingPort = ServerSocket(0).use { it.localPort }
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Started when the test instance is built, so every test gets its own stub process;
     * stopDevice() destroys it.
     */
    private val device = ProcessBuilder("node", "stubs/adb/device.js", "$pairingPort", "$port", "482913").start()

    @After
    fun stopDevice() {
        device.destroy()
    }

    @Test
    fun aWrongCodeFailsOnTheScreenAndTheDevicesCodePairsAndConnects() {
        // Blocks until the stub has written two lines of output, so the screen is built only after
        // the stub has started writing.
        device.inputStream.bufferedReader().let { it.readLine(); it.readLine() }
        val installer = app.localRuntimeInstaller
        // copyTo without overwrite throws if the target adb file already exists.
        File("stubs/adb/adb").copyTo(File(installer.rootfsDir, "usr/bin/adb")).setExecutable(true)
        File(installer.rootfsDir, "root").mkdirs()
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096))
        // Flipping this removes the route from composition and adds it back, which stands in for a
        // fresh start of the screen.
        val shown = mutableStateOf(true)
        compose.setContent {
            if (shown.value) {
                val navController = rememberNavController()
                NavHost(navController, startDestination = "local-runtime-management") {
                    composable("local-runtime-management") { entry -> RouteContent(app, claudeManager, navController, 5)(this, entry) }
                }
            }
        }
        compose.onNodeWithText("adb not connected").assertExists()

        compose.onNodeWithText("Pairing port").performScrollTo().performTextInput("$pairingPort")
        compose.onNodeWithText("Pairing code").performScrollTo().performTextInput("111111")
        compose.onNodeWithText("Port").performScrollTo().performTextInput("$port")
        compose.onNodeWithText("Pair").performScrollTo().performClick()
        // Waits up to 20 s for the failure message, matched as a substring.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Wrong password", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // A failed pairing leaves the screen still showing no connection.
        compose.onNodeWithText("adb not connected").assertExists()

        // Finds the field by the wrong code it holds and replaces it with the stub's code.
        compose.onNodeWithText("111111").performTextReplacement("482913")
        compose.onNodeWithText("Pair").performScrollTo().performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("adb connected on port $port")).fetchSemanticsNodes().isNotEmpty() }

        // The app's next start knows no link: the route's start asks adb's get-state on the port it connected to.
        app.nsdRegistrar.stateFlow.value = ConnectionState.Idle
        shown.value = false
        compose.waitForIdle()
        shown.value = true
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("adb connected on port $port")).fetchSemanticsNodes().isNotEmpty() }
    }
}
