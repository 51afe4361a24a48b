/*
 * The local-runtime screen's steps over the runtime manager (check, reinstall, development tools,
 * removal) and the wireless-debugging link NsdRegistrar holds (pair, connect, disconnect). Each
 * step runs in [scope]; the step under way and the last failure are kept as Compose state, so the
 * screen's EnvironmentState shows them.
 */
package routes

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import app.runtime2.ConnectionState
import app.runtime2.LocalRuntimeManager
import app.runtime2.NsdRegistrar
import app.runtime2.stopAdbConnection
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RuntimeScreenActions(
    private val runtime: LocalRuntimeManager,
    private val adb: NsdRegistrar,
    private val scope: CoroutineScope,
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
    val reinstall: () -> Unit = {
        step("reinstall") { runtime.installRuntime(runtime.installedAgents().map { it.id }.toSet(), true).getOrThrow() }
    }

    val installDevelopmentTools: () -> Unit = { step("development-tools-install") { runtime.prepareDevelopmentTools().getOrThrow() } }

    val delete: () -> Unit = { step("delete") { runtime.uninstallRuntime().getOrThrow() } }

    /** Pairs adb with the device's wireless-debugging pairing port and code, then connects to [connectPort]. */
    val pair: (Int, String, Int) -> Unit = { pairingPort, code, connectPort ->
        step("pair") { adb.pair(pairingPort, code, connectPort).getOrThrow() }
    }

    val connect: (Int) -> Unit = { port -> step("connect") { check(adb.fetchPort(port)) { "adb did not connect to port $port" } } }

    val disconnect: () -> Unit = { step("disconnect") { adb.stopAdbConnection().getOrThrow() } }

    /** Reads what is installed and brings back the adb link on its saved port; the route's start. */
    suspend fun load() {
        metadata.value = withContext(Dispatchers.IO) { runtime.readMetadata() }
        adb.state.collect { adbState.value = it }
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
}
