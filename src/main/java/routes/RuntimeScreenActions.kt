/*
 * The local-runtime screen's steps: the check runs on the runtime manager; install, update,
 * rollback, reinstall, development tools, restart, stop and removal go to the runtime service
 * through their senders (ActionInvoker, ActionLambda, ServiceActionHandler), which run them there
 * and publish the runtime's status; and the wireless-debugging link NsdRegistrar holds (pair,
 * connect, disconnect). Each step runs in [scope]; the step under way and the last failure are
 * kept as Compose state, so the screen's EnvironmentState shows them.
 */
package routes

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import app.runtime2.ConnectionState
import app.runtime2.LocalRuntimeManager
import app.runtime2.NsdRegistrar
import app.runtime2.stopAdbConnection
import app.runtime2.checkDevice
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.chat2.ServiceActionHandler
import app.runtime2.LocalRuntimeLauncher
import app.settings2.ActionInvoker
import app.settings2.ActionLambda
import app.workspace.ConnectionViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

class RuntimeScreenActions(
    private val runtime: LocalRuntimeManager,
    private val adb: NsdRegistrar,
    private val scope: CoroutineScope,
    launcher: LocalRuntimeLauncher,
    connection: ConnectionViewModel,
) {
    val operation = mutableStateOf<String?>(null)
    val error = mutableStateOf<String?>(null)
    /** metadata.json as last read: at the route's start and after each step. */
    val metadata = mutableStateOf<LocalRuntimeMetadata?>(null)

    /** The wireless-debugging link: idle, discovered, connected, stopped or failed. */
    val pairingState: State<ConnectionState> get() = adbState
    private val adbState = mutableStateOf(adb.state.value)

    val refresh: () -> Unit = { step("refresh") { runtime.checkRunning().getOrThrow() } }

    /** Installs the runtime again over the installed one, with the agents it holds. */
    val reinstall: () -> Unit = service(ActionInvoker(0, launcher, LocalRuntimeLauncher::class.java, "reinstall", "reinstall()Z", 0, 27))

    val installDevelopmentTools: () -> Unit =
        service(ActionInvoker(0, launcher, LocalRuntimeLauncher::class.java, "installFullDevelopmentTools", "installFullDevelopmentTools()Z", 0, 28))

    val delete: () -> Unit = service(ActionLambda(launcher, 1))

    /** Installs the runtime the app carries (with OpenCode) and starts it. */
    val install: () -> Unit = service(ServiceActionHandler(connection, 1))

    /** Brings the installed OpenCode to the version the app carries. */
    val update: () -> Unit = service(ActionInvoker(0, launcher, LocalRuntimeLauncher::class.java, "update", "update()Z", 0, 10))

    /** Puts back the version the last update replaced. */
    val rollback: () -> Unit = service(ActionInvoker(0, launcher, LocalRuntimeLauncher::class.java, "rollback", "rollback()Z", 0, 11))

    val restart: () -> Unit = service(ServiceActionHandler(connection, 0))

    val stop: () -> Unit = service(launcher::stop)

    /** Pairs adb with the device's wireless-debugging pairing port and code, then connects to [connectPort]. */
    val pair: (Int, String, Int) -> Unit = { pairingPort, code, connectPort ->
        step("pair") { adb.pair(pairingPort, code, connectPort).getOrThrow() }
    }

    val connect: (Int) -> Unit = { port -> step("connect") { check(adb.fetchPort(port)) { "adb did not connect to port $port" } } }

    val disconnect: () -> Unit = { step("disconnect") { adb.stopAdbConnection().getOrThrow() } }

    /**
     * Reads what is installed, and again while the route is shown (the service's steps change it),
     * and brings back the adb link on its saved port; the route's start.
     */
    suspend fun load() {
        coroutineScope {
            launch(Dispatchers.IO) {
                while (true) {
                    metadata.value = runtime.readMetadata()
                    delay(METADATA_POLL_MS)
                }
            }
            // adb's get-state: a device adb still has on the saved port shows as connected.
            launch(Dispatchers.IO) { runCatching { adb.checkDevice() } }
            adb.state.collect { adbState.value = it }
        }
    }

    /** A step the runtime service runs: [send] hands it over; a refused start shows as the step's failure. */
    private fun service(send: () -> Any?): () -> Unit = {
        error.value = if (send() == false) "The local runtime service could not be started" else null
    }

    private fun step(name: String, work: suspend () -> Unit) {
        if (operation.value != null) return
        operation.value = name
        error.value = null
        scope.launch {
            try {
                work()
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                error.value = e.message ?: e.toString()
            } finally {
                metadata.value = withContext(Dispatchers.IO) { runtime.readMetadata() }
                operation.value = null
            }
        }
    }

    private companion object {
        const val METADATA_POLL_MS = 500L
    }
}
