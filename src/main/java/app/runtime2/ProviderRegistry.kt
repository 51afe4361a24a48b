package app.runtime2

import app.agent.Agent
import app.backend.AgentConnectionState
import app.backend.BackendCapabilities
import app.runtime.AgentRuntimeState
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStatus
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The local runtime's OpenCode server as the app's OpenCode backend (ConnectionRepository's first
 * entry, AppDefinitions case 2). A call made while the runtime is not ready starts the runtime's
 * service ([serviceInitializer]) and brings the runtime to ready through [runtime]; it then goes to
 * the server on the loopback port the runtime reports, with the password the runtime keeps in
 * runtime/server-password. [mcpConfigManager] edits the MCP servers of the runtime's agents.
 */
class ProviderRegistry(
    val runtime: LocalRuntimeManager,
    httpClient: OkHttpClient,
    val serviceInitializer: () -> Any?,
    val mcpConfigManager: RuntimeListener,
) : ProviderHub() {
    /** The app's client, with the read timeout of a server-sent event stream. */
    private val client = httpClient.newBuilder().readTimeout(65, TimeUnit.SECONDS).build()

    @Volatile
    private var current: ProfileConnection? = null

    private val starting = Mutex()

    override val id: String get() = LOCAL_ID

    override val displayName: String get() = "OpenCode"

    override val agent: Agent get() = Agent.OPEN_CODE

    override val location: ProviderLocation get() = ProviderLocation.LOCAL

    // An OpenCode server (isRemote), whose custom providers the settings can edit and remove.
    override fun capabilities() = BackendCapabilities(true, true, true, true, false, true, true, true, true, true, true, true)

    override val connectionState = MutableStateFlow<AgentConnectionState>(AgentConnectionState.Available)

    override val supportsServerControls: Boolean get() = true

    /** Brings the installed runtime to ready (LocalRuntimeManager.checkRunning): its status, or why it is not. */
    @JvmName("fetchStatus")
    suspend fun fetchStatus(): Result<AgentRuntimeState> = runtime.checkRunning()

    /**
     * The connection to the runtime's server, starting the installed runtime first when it is not ready: one start for
     * the calls that ask at once (the others wait for it and find it ready); none while nothing is installed.
     */
    override suspend fun connection(): ProfileConnection {
        val ready = runtime.status as? RuntimeReadyEvent ?: starting.withLock {
            runtime.status as? RuntimeReadyEvent ?: run {
                check(!runtime.stoppedByUser) { "The local runtime is stopped" }
                check(runtime.readMetadata() != null) { "Local runtime is not installed" }
                serviceInitializer()
                fetchStatus().getOrThrow() as? RuntimeReadyEvent ?: error("The local runtime is not ready")
            }
        }
        val port = ready.port ?: runtime.readMetadata()?.port
        val password = File(runtime.installDir, "server-password").takeIf { it.isFile }?.readText()?.trim()
        val baseUrl = "http://127.0.0.1:$port"
        current?.takeIf { it.profile.baseUrl == baseUrl && it.profile.password == password }?.let { return it }
        val profile = ConnectionProfile(LOCAL_ID, displayName, baseUrl, password = password, isBuiltIn = true)
        return ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile, client), location).also { current = it }
    }

    /** Starts signing in to [providerId] with its first auth method. */
    suspend fun connectProvider(providerId: String): ProviderAuthAuthorization = authorizeProvider(providerId, 0, emptyMap())

    /** [connectProvider] under the name its compiled continuation (ConnectState) calls. */
    suspend fun connect(name: String): ProviderAuthAuthorization = connectProvider(name)

    /** Finishes the sign-in of [providerId] with the code its page gave. */
    suspend fun exchangeCode(providerId: String, code: String): Boolean = completeProviderOAuth(providerId, 0, code)

    // The custom providers an account adds (BangunWebProvider), by id
    private val customProviders = java.util.concurrent.ConcurrentHashMap<String, ProviderConfig>()

    fun register(config: ProviderConfig) {
        customProviders[config.id] = config
    }

    fun remove(id: String) {
        customProviders.remove(id)
    }

    // The local runtime as a chat repository (ChatRepository: SessionAvailabilityCheck, FetchMessagesAction)
    /** The runtime whose state decides whether a chat can go on. */
    val store: LocalRuntimeManager get() = runtime

    /** Where a ready runtime's messages are read: this server. */
    val source: ProviderRegistry get() = this

    /** The error of the last failed start, cleared when a start succeeds. */
    val status = StartStatus()

    class StartStatus {
        @Volatile
        var lastError: String? = null
    }

    /**
     * Starts the runtime's service and brings the runtime to ready (a start the user asked for, or an auto-start),
     * then shows the runtime's state as the connection state.
     */
    val startRuntime: (suspend (Boolean) -> Result<AgentRuntimeState>)? = { _ ->
        serviceInitializer()
        fetchStatus().onSuccess { status.lastError = null }.onFailure { status.lastError = it.message }
            .also { connectionState.value = toConnectionState(runtime.currentState()) }
    }

    /** A chat starts the runtime by itself whenever one is installed, as the boot receiver does (DocumentScreen.shouldAutoStart). */
    fun autoStartEnabled(): Boolean = runtime.runtimeEnvironmentInstalled()

    fun toConnectionState(state: RuntimeStatus): AgentConnectionState = when (state) {
        is RuntimeReadyEvent -> AgentConnectionState.Available
        is RuntimeStartingEvent -> AgentConnectionState.Starting
        else -> AgentConnectionState.Unavailable(state.error)
    }

    companion object {
        /** The id the app gives the local runtime's server (its sessions' serverId). */
        const val LOCAL_ID = "local-android"
    }
}
