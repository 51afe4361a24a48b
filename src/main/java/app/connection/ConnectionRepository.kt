package app.connection

import app.agent.Agent
import app.prefs.PreferenceStore
import app.session.ActiveChatSession
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether a saved server is chosen for the OpenCode backend to talk to. */
enum class ConnectionStatus { Disconnected, Connected }

/** The chosen server profile (the selected one, else the first saved) and its [status]. */
data class ConnectionSelection(val selectedProfile: ConnectionProfile?, val status: ConnectionStatus)

/**
 * The app's registry of chat backends and saved server connections: the OpenCode backend first,
 * then the local agent [providers] (AppDefinitions case 2), with the one the screens work on
 * ([selectedRuntime]), and the server profiles kept in [store] with the chosen one.
 */
class ConnectionRepository(
    val store: PreferenceStore,
    openCode: ActiveChatSession,
    providers: List<ActiveChatSession>,
) {
    private val registered = MutableStateFlow(listOf(openCode) + providers)

    /** Every registered backend, in registration order. */
    val runtimes: StateFlow<List<ActiveChatSession>> get() = registered

    /** [runtimes] under the name the chats list loader (ItemListLoader) reads. */
    val hosts: StateFlow<List<ActiveChatSession>> get() = registered

    /** The backend the screens, the session manager and the monitor work on. */
    val selectedRuntime: MutableStateFlow<ActiveChatSession?> = MutableStateFlow(openCode)

    /** The saved server profiles as last read from [store]. */
    val profiles: MutableStateFlow<List<ConnectionProfile>> = MutableStateFlow(currentProfiles())

    /** The chosen profile and its status, re-resolved whenever the profiles or the choice change. */
    val activeSessionState: MutableStateFlow<ConnectionSelection> = MutableStateFlow(resolveActive(profiles.value))

    /** [selectedRuntime] under the names the session manager, monitor and permission answer read. */
    val activeRuntime: StateFlow<ActiveChatSession?> get() = selectedRuntime
    val configuredConnection: StateFlow<ActiveChatSession?> get() = selectedRuntime
    val state: ConnectionRepository get() = this

    /** [runtimes] and [profiles] under the names the settings screens collect. */
    val activeConnections: StateFlow<List<ActiveChatSession>> get() = registered
    val connections: MutableStateFlow<List<ConnectionProfile>> get() = profiles

    /** [profiles] and [activeSessionState] under the names the connection screen collects. */
    val profileList: StateFlow<List<ConnectionProfile>> get() = profiles
    val selection: StateFlow<ConnectionSelection> get() = activeSessionState
    val connectionItems: MutableStateFlow<ConnectionSelection> get() = activeSessionState

    /** The selected runtime, the registered ones and the connection state as ApplicationSupplier reads them. */
    val activeSession: StateFlow<ActiveChatSession?> get() = selectedRuntime

    /** This repository under the name the settings actions read the active chat through. */
    val chatSessions: ConnectionRepository get() = this
    val bridgeSnapshots: StateFlow<List<ActiveChatSession>> get() = registered
    val connectionState: StateFlow<ConnectionSelection> get() = activeSessionState

    fun currentProfiles(): List<ConnectionProfile> = store.connections

    fun loadConnections(): List<ConnectionProfile> = currentProfiles()

    /**
     * The stored choice when it is still among [profiles], else the first profile; none when the list is empty.
     * It is connected while the chat's backend is that profile's server.
     */
    fun resolveActive(profiles: List<ConnectionProfile>): ConnectionSelection {
        val chosen = profiles.firstOrNull { it.id == store.selectedConnection } ?: profiles.firstOrNull()
        val connected = chosen != null && (selectedRuntime.value as? ProfileConnection)?.profile == chosen
        return ConnectionSelection(chosen, if (connected) ConnectionStatus.Connected else ConnectionStatus.Disconnected)
    }

    fun toConnectionItems(profiles: List<ConnectionProfile>): ConnectionSelection = resolveActive(profiles)

    /** Stores [id] as the chosen profile (null clears it), connects to its server and re-resolves the selection. */
    fun selectProfile(id: String?) {
        store.prefs.edit().putString("selected_connection", id).apply()
        profiles.value.firstOrNull { it.id == id }?.let { connectProfile(it) }
        activeSessionState.value = resolveActive(profiles.value)
    }

    /** Builds the client of [profile]'s server and makes it the selected backend, in place of an earlier one of that profile. */
    fun connectProfile(profile: ConnectionProfile) {
        val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))
        registered.value = registered.value.filter { it.id != profile.id } + connection
        selectedRuntime.value = connection
    }

    // At the app's start the stored choice is connected again.
    init {
        profiles.value.firstOrNull { it.id == store.selectedConnection }?.let { connectProfile(it) }
        activeSessionState.value = resolveActive(profiles.value)
    }

    fun selectConnection(id: String?) = selectProfile(id)

    /** Makes [session] the selected backend, registering it first when it is new; a profile chosen before shows disconnected. */
    fun connect(session: ActiveChatSession) {
        if (findRuntime(session.id) == null) registered.value += session
        selectedRuntime.value = session
        activeSessionState.value = resolveActive(profiles.value)
    }

    /** Makes the profile with [id] the chosen connection, or else the registered runtime [id] the selected backend. */
    fun selectRuntime(id: String) {
        val runtime = findRuntime(id)
        if (runtime != null && profiles.value.none { it.id == id }) connect(runtime) else selectProfile(id)
    }

    fun findRuntime(id: String): ActiveChatSession? = registered.value.firstOrNull { it.id == id }

    fun find(id: String): ActiveChatSession? = findRuntime(id)

    /** The selected backend when it serves [location], else the first registered one that does. */
    fun requireActiveConnection(location: ProviderLocation): ActiveChatSession? {
        // OPEN_CODE asks for a backend whose providers live on an OpenCode server: the local runtime's or a remote one.
        val matches = { it: ActiveChatSession -> if (location == ProviderLocation.OPEN_CODE) it.agent == Agent.OPEN_CODE else it.location == location }
        return selectedRuntime.value?.takeIf(matches) ?: registered.value.firstOrNull(matches)
    }
}
