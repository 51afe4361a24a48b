/*
 * Wraps a ShellRunner so the server can be started, stopped and registered off the main thread,
 * and exposes a read-only connection state for observers. checkAndRegister brings the server back
 * on the saved port. The wrapper calls run on the IO dispatcher and return failures as a Result
 * instead of throwing. publish records the announced port and name and moves the state forward.
 */
package app.runtime2

import app.prefs.PreferenceStore
import android.net.nsd.NsdManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class NsdRegistrar(
    @JvmField val config: ShellRunner,
    @JvmField val repository: PreferenceStore,
    val onStart: () -> NsdManager?,
    private val onStop: () -> Unit,
    val scheduler: RuntimeWork,
    val store: SessionStore,
) {
    /**
     * Starts at Idle; only publish changes it here, and observers read it through state.
     */
    @JvmField val stateFlow = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val state: StateFlow<ConnectionState> = stateFlow.asStateFlow()

    @Volatile var port: Int? = null
    @Volatile var serviceName: String? = null
    @Volatile var discoveryListener: NsdManager.DiscoveryListener? = null
    @Volatile private var job: Job? = null

    suspend fun checkAndRegister() {
        // With no saved port there is nothing to restore, so it returns without starting anything.
        val savedPort = repository.savedPort() ?: return

        val running = withContext(Dispatchers.IO) {
            config.isRunning()
        }

        // Unlike startServer, a failure from start here is not caught and reaches the caller.
        if (!running) {
            withContext(Dispatchers.IO) {
                config.start(savedPort)
            }
        }
    }

    suspend fun startServer(port: Int): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { config.start(port) }
    }

    suspend fun stopServer(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { config.stop() }
    }

    suspend fun registerService(name: String, port: Int): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { config.register(name, port) }
    }

    fun publish(port: Int, serviceName: String?) {
        this.port = port
        this.serviceName = serviceName
        // An existing Registered state is kept as is; any other state becomes Discovered, with a
        // null name stored as an empty string.
        stateFlow.update { current ->
            if (current is ConnectionState.Registered) current
            else ConnectionState.Discovered(port, serviceName ?: "")
        }
    }

    // Wireless ADB: publish under the name the NSD listeners use, and the reconnect to a saved port
    fun publishState(port: Int, serviceName: String?) = publish(port, serviceName)

    /**
     * Connects adb to [port] on this machine again; the state moves to an AdbEndpoint when adb
     * reports the connection. Returns whether it did.
     */
    suspend fun fetchPort(port: Int): Boolean {
        @Suppress("UNCHECKED_CAST")
        val result = scheduler.execute("adb", AdbConnectJob(this, port, null) as suspend () -> LocalCommandResult)
        val connected = result.exitCode == 0 && result.output.contains("connected", ignoreCase = true)
        if (connected) stateFlow.value = AdbEndpoint(port)
        // The port the link is brought back on (savedPort); a disconnect removes it.
        if (connected) synchronized(repository) { repository.preferences.edit().putInt("adb_connection_port", port).apply() }
        return connected
    }

    // ServiceProvider case 15: pairing with the device's wireless debugging, and the watch for its connect service
    /** Pairs adb with the wireless-debugging [pairingPort] and [code], then connects to [connectPort]. */
    suspend fun pair(pairingPort: Int, code: String, connectPort: Int): Result<Unit> = runCatching {
        val result = withContext(Dispatchers.IO) { config.execute(30L, "adb pair localhost:$pairingPort $code") }
        check(result.exitCode == 0 && result.output.contains("success", ignoreCase = true)) { result.output }
        check(fetchPort(connectPort)) { "adb did not connect to port $connectPort" }
    }

    /** Watches for the device's adb connect service (one discovery at a time); each one found is published. */
    fun startDiscovery() {
        if (discoveryListener != null) return
        val nsdManager = onStart() ?: return
        val listener = AdbServiceDiscoveryListener(this, nsdManager)
        discoveryListener = listener
        runCatching { nsdManager.discoverServices("_adb-tls-connect._tcp", NsdManager.PROTOCOL_DNS_SD, listener) }
            .onFailure { stateFlow.value = ConnectionState.ErrorResult(it.message ?: it.toString()); discoveryListener = null }
    }

    companion object {
        @JvmStatic
        fun publishState(registrar: NsdRegistrar, port: Int, serviceName: String?) = registrar.publish(port, serviceName)

        @JvmStatic
        suspend fun checkAndRegister(registrar: NsdRegistrar) = registrar.checkAndRegister()
    }
}
