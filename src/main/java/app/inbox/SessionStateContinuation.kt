/*
 * Turns the latest five input values into one UI state for the inbox, settings or connection
 * screen, acting as a five-argument suspend transform. Each invoke builds a fresh instance with
 * the same view model and case, copies the arguments into its slots and calls invokeSuspend.
 * invokeSuspend casts the slots back to the types its case expects and derives the state. The
 * constructor's view model must match the case: InboxViewModel for 0, SettingsViewModel for 1,
 * ConnectionViewModel otherwise. A mismatch makes the cast throw ClassCastException.
 */
package app.inbox

import androidx.lifecycle.ViewModel
import app.data.PreferencesStore
import app.i18n.Language
import app.session.RuntimeActivityState
import app.session.RuntimeCatalogState
import app.session.RuntimeSessionRef
import app.session.ActiveChatSession
import app.project.ProjectItem
import app.runtime.RuntimeStatus
import app.session.SessionLocation
import app.settings.AuthMethodsUiState
import app.settings.ConnectionStatus
import app.settings.CoreState
import app.settings.GitHubState
import app.settings.LocalAssistantUiState
import app.settings.SettingsUiState
import app.settings.SettingsViewModel
import app.workspace.ComposerEvent
import app.workspace.ConnectionViewModel
import app.workspace.LocalState
import app.workspace.ScreenState
import com.dalvaro.andcode.core.api.selectablePrimaryAgents
import java.util.Locale

/**
 * Combines the latest values of five flows into a screen state. [CASE_INDEX] picks the screen:
 * 0 the inbox, 1 the settings, anything else the connection screen.
 */
class SessionStateContinuation(
    private val viewModel: ViewModel,
    caseIndex: Int,
) : suspend (Any?, Any?, Any?, Any?, Any?) -> Any? {

    /**
     * Set only in init and never changed afterwards; both invoke and invokeSuspend branch on it.
     */
    private var CASE_INDEX = 0

    /**
     * Argument slots read by invokeSuspend. Each case casts them to different types, so anything
     * filling them must follow that case's order.
     */
    internal var first: Any? = null
    internal var second: Any? = null
    internal var third: Any? = null
    internal var fourth: Any? = null
    internal var fifth: Any? = null

    init {
        CASE_INDEX = caseIndex
    }

    override suspend fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?
    ): Any? {
        return when (CASE_INDEX) {
            0 -> {
                // A new instance per call keeps repeated or overlapping calls from sharing slots,
                // since invoke never writes the receiver's own fields.
                val continuation = SessionStateContinuation(
                    viewModel,
                    0
                ).apply {
                    first = p1
                    second = p2
                    third = p3
                    fourth = p4
                    fifth = p5
                }
                continuation
            }

            1 -> {
                val continuation = SessionStateContinuation(
                    viewModel,
                    1
                ).apply {
                    first = p1
                    second = p2
                    third = p3
                    fourth = p4
                    fifth = p5
                }
                continuation
            }

            else -> {
                // Every case index other than 0 and 1 becomes 2 here. p2 and p3 are stored
                // crosswise: p2 lands in third and is read as the selected session, and p3 lands
                // in second and is read as the runtime catalog state.
                val continuation = SessionStateContinuation(
                    viewModel,
                    2
                ).apply {
                    first = p1
                    third = p2
                    second = p3
                    fourth = p4
                    fifth = p5
                }
                continuation
            }
        }.let { continuation ->
            continuation.invokeSuspend(Unit)
        }
    }

    /**
     * Reads the slots, not its parameter, and returns the finished screen state. Casts to generic
     * types such as List<RuntimeSessionRef> are unchecked, so a wrong element type only fails once
     * an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun invokeSuspend(result: Any?): Any? {
        when (CASE_INDEX) {
            0 -> {
                val sessions = first as List<RuntimeSessionRef>
                val activity = second as RuntimeActivityState
                val activeChat = third as ActiveChatSession?
                val hidden = fourth as Set<String>
                // Previous inbox state. Only its copy with a new PendingEvent is returned, so
                // every other field carries over unchanged.
                val result = fifth as InboxUiState

                val currentSessionId = activeChat?.id
                val parentOf = (viewModel as InboxViewModel).monitor::parentOf
                // Lookup by session id used by every rootOf and buildEntry call below. With
                // duplicate ids, associateBy keeps the last session in the list.
                val byId = sessions.associateBy { it.session.id }

                // Permission requests whose root session is not hidden
                val standalonePermissions = activity.permissions.filter { permission ->
                    SessionInfo.rootOf(byId, parentOf, permission.sessionId) !in hidden
                }
                // One entry per visible permission, built for that permission's root session. Two
                // permissions under the same root therefore give two entries.
                val pendingPermissions = standalonePermissions.map { permission ->
                    PreviewCommand(
                        SessionInfo.buildEntry(
                            currentSessionId,
                            SessionInfo.rootOf(byId, parentOf, permission.sessionId),
                            currentSessionId,
                            byId,
                        ),
                        permission,
                    )
                }

                // Root sessions needing attention that have no pending permission and are not hidden
                val deletedPermRootIds = pendingPermissions.map { it.provider.sessionId }.toSet()
                // Keeps an attention id only if it resolves to itself as root, has no pending
                // permission entry and is not hidden. Example: attention ids a and b, where a
                // already has a pending entry and b resolves to a different root. Both are
                // dropped, a as already pending and b as not a root.
                val deletedPermissions = activity.attentionSessionIds.filter { sessionId ->
                    SessionInfo.rootOf(byId, parentOf, sessionId) == sessionId &&
                            sessionId !in deletedPermRootIds &&
                            sessionId !in hidden
                }
                // Ordered by EntryComparator in mode 0, while the full session list below uses
                // mode 1.
                val pendingEvent = deletedPermissions.map { sessionId ->
                    SessionEntry(
                        SessionInfo.buildEntry(currentSessionId, sessionId, currentSessionId, byId)
                    )
                }.sortedWith(EntryComparator(0))

                // Every known root session
                val addedCandidates = activity.activeSessionIds +
                        activity.attentionSessionIds +
                        deletedPermRootIds +
                        hidden
                // Hidden ids are among the candidates, so hidden roots still appear in this list
                // although they are excluded from the two lists above. Ids missing from byId, or
                // whose root is another session, are dropped.
                val addedPermissions = addedCandidates
                    .filter { sessionId ->
                        byId.containsKey(sessionId) &&
                                SessionInfo.rootOf(byId, parentOf, sessionId) == sessionId
                    }
                // Passes null where the two lists above pass currentSessionId a second time.
                val storeEntries = addedPermissions.map { sessionId ->
                    SessionInfo.buildEntry(currentSessionId, sessionId, null, byId)
                }.sortedWith(EntryComparator(1))

                return result.copy(
                    PendingEvent(
                        pendingPermissions,
                        pendingEvent,
                        storeEntries,
                    )
                )
            }

            1 -> {
                val coreState = first as CoreState
                val authState = second as Pair<*, *>
                val authMethods = third as AuthMethodsUiState
                val github = fourth as GitHubState
                val connectionStatus = fifth as Map<String, ConnectionStatus>

                // Only the pair's first element is used; the second is ignored.
                val localChatUi = authState.first as LocalAssistantUiState

                // Ids connected in the active catalog plus those the auth methods report as
                // authenticated.
                val connectedIds = coreState.catalog.providerCatalog.connected.toSet()
                    .plus(authMethods.authenticatedProviderIds)
                val disabledIds = authMethods.customProviderIds
                // Custom provider ids count as visible even when they are not connected.
                val visibleProviderIds = connectedIds + disabledIds

                val activeCatalog = coreState.catalog
                // Falls back to the active catalog's provider catalog when the core state has none
                // of its own.
                val sessionCatalog = coreState.providerCatalog ?: activeCatalog.providerCatalog

                // providers is filtered from the active catalog. authProviders and
                // connectedProviders come from sessionCatalog, so the lists can differ whenever
                // coreState.providerCatalog is set.
                val providers = activeCatalog.providerCatalog.all
                    .filter { it.id in visibleProviderIds }
                val authProviders = sessionCatalog.all
                val connectedProviders = sessionCatalog.connected.toSet()
                    .plus(authMethods.authenticatedProviderIds)
                    .plus(disabledIds)
                val agents = activeCatalog.agents.selectablePrimaryAgents()

                val healthDto = coreState.preferences
                val defaultProviderId = healthDto.providerId
                val settingsViewModel = viewModel as SettingsViewModel

                // Saved language, else Japanese for a Japanese system locale and English otherwise
                val language = Language.fromCode(healthDto.languageCode)
                    ?: if (Locale.getDefault().language != "ja") Language.ENGLISH else Language.JAPANESE

                // Id and title of each session
                val llmStatuses = coreState.sessions.map { Pair(it.id, it.title) }

                val store = settingsViewModel.store
                // Saved assistant values take priority. The runtime id falls back to the active
                // session, and provider and model fall back to the general preferences. The
                // workspace path has no fallback and may be null.
                val assistantRuntimeId = store.prefs.getString("assistant_runtime_id", null)
                    ?: coreState.activeSession?.id
                val assistantWorkspacePath = store.prefs.getString("assistant_workspace_path", null)
                val assistantProviderId = store.prefs.getString("assistant_provider_id", null)
                    ?: healthDto.providerId
                val assistantModelId = store.prefs.getString("assistant_model_id", null)
                    ?: healthDto.modelId
                val opencodeVersion = activeCatalog.health?.version

                val servers = settingsViewModel.modelManager
                // Ids of installed models; duplicate ids collapse in the set.
                val servers2 =
                    servers.installedModels().map { it.id }.toSet()

                // Without a current session tools count as enabled
                val toolsEnabled =
                    settingsViewModel.currentSession()?.capabilities?.toolsEnabled ?: true

                // True once the base URL contains any non-whitespace character.
                val resourceConfigured = !settingsViewModel.serverSettings.baseUrl.isBlank()

                // The stored login is passed separately from the live GitHub user. The user name
                // falls back to the login, and id and name are both null without a user.
                val githubLogin = store.prefs.getString("github_login", null)
                val githubUser = github.user
                val githubUserId = githubUser?.userId
                val githubUserName = githubUser?.name ?: githubUser?.login

                // Arguments are positional, so their order must match the SettingsUiState
                // constructor exactly. Swapping two of the same type would still compile.
                return SettingsUiState(
                    providers,
                    authProviders,
                    connectedProviders,
                    agents,
                    activeCatalog.ready,
                    defaultProviderId,
                    healthDto.modelId,
                    healthDto.agentId,
                    healthDto.autoApprove,
                    healthDto.themeMode,
                    healthDto.fontFamily,
                    healthDto.fontScale,
                    healthDto.lineSpacing,
                    healthDto.systemPrompt,
                    healthDto.reasoningEffort,
                    healthDto.voiceLanguage,
                    healthDto.ttsVoice,
                    healthDto.sttModel,
                    healthDto.ttsModel,
                    healthDto.notificationsEnabled,
                    healthDto.hapticsEnabled,
                    healthDto.keepScreenOn,
                    healthDto.accentColor,
                    healthDto.speechRate,
                    language,
                    connectionStatus,
                    healthDto.showReasoning,
                    llmStatuses,
                    assistantRuntimeId,
                    assistantWorkspacePath,
                    assistantProviderId,
                    assistantModelId,
                    opencodeVersion,
                    authMethods.methods,
                    authMethods.pendingProviderId,
                    authMethods.authDialog,
                    authMethods.customProviderDialog,
                    servers2,
                    localChatUi,
                    toolsEnabled,
                    healthDto.pinnedModelIds,
                    healthDto.recentModelIds,
                    healthDto.favoriteAgentIds,
                    resourceConfigured,
                    githubLogin,
                    github.error,
                    githubUserId,
                    githubUserName,
                    github.loading,
                )
            }

            else -> {
                val summaries = first as List<ActiveChatSession>
                val selectedSession = third as ActiveChatSession?
                val runtimeStatus = second as RuntimeCatalogState
                val lastSeen = fourth as RuntimeStatus
                val chatLocalState = fifth as LocalState

                val connectionViewModel = viewModel as ConnectionViewModel
                // Assumes the connections' store is a PreferencesStore; any other store throws
                // ClassCastException.
                val profiles =
                    (connectionViewModel.connections.store as PreferencesStore).connectionProfiles()
                // Snapshot of connectedIds taken at call time; later changes reach the screen only
                // when one of the five inputs emits again.
                val connectedProfileIds = connectionViewModel.connections.state.connectedIds.value

                // One composer row per session, with the runner status read as a current snapshot.
                // The selected flag compares ids, so with no selected session every row is false.
                val compose = summaries.map { session ->
                    ComposerEvent(
                        session.id,
                        session.title,
                        session.location,
                        session.runner.status.value,
                        session.id == selectedSession?.id,
                        session.summary,
                    )
                }

                val connectedProfiles = profiles.filter { it.id in connectedProfileIds }
                val selectedSessionId = selectedSession?.id

                val runtimeWorkspaces =
                    runtimeStatus.workspaces
                val store = connectionViewModel.store

                // Saved folders are only offered for local sessions or when none is selected
                val currentDirectory = when {
                    selectedSession == null ||
                            selectedSession.location == SessionLocation.LOCAL ->
                        store.recentWorkspaces()
                            .map { path ->
                                val trimmed = path.trimEnd('/')
                                // The display name is the last path segment once trailing slashes
                                // are trimmed. Example: "/home/u/proj/" trims to "/home/u/proj"
                                // and gives "proj". "/" trims to an empty string, so the blank
                                // name falls back to the raw path "/".
                                var displayName = trimmed.substringAfterLast('/', trimmed)
                                if (displayName.isBlank()) {
                                    displayName = path
                                }
                                ProjectItem(path, displayName, path)
                            }

                    else -> emptyList()
                }

                val hiddenPaths = store.hiddenWorkspaces()
                    .toSet()

                // Saved folders come first; runtime workspaces only fill in missing worktrees
                val merged = linkedMapOf<String, ProjectItem>()
                // Entries are keyed by worktree. Saved folders are inserted first, so insertion
                // order lists them before runtime workspaces.
                currentDirectory.forEach { project -> merged[project.worktree] = project }
                // putIfAbsent keeps a saved folder over a runtime workspace with the same
                // worktree.
                runtimeWorkspaces.forEach { project -> merged.putIfAbsent(project.worktree, project) }
                // Hidden paths are removed last, so hiding wins over both sources.
                hiddenPaths.forEach { merged.remove(it) }
                val communityRegistry = merged.values.toList()

                // Also positional; the order must match the ScreenState constructor.
                return ScreenState(
                    compose,
                    profiles,
                    connectedProfiles,
                    selectedSessionId,
                    communityRegistry,
                    lastSeen,
                    runtimeStatus.refreshing,
                    runtimeStatus.statusText,
                    chatLocalState.assistant,
                    chatLocalState.folderPicker,
                    chatLocalState.folder,
                )
            }
        }
    }
}
