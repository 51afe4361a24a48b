/*
 * Builds each object of the app's Koin module from a single class whose integer case index picks
 * which constructor body runs. Each branch resolves its dependencies from the Koin scope by type,
 * through scope.get(), and wires them into the object it returns. Later cases depend on earlier
 * ones: the runtime manager, connection repository, session manager and monitor, settings stores
 * and view models all resolve instances that other cases supply. Some dependencies are resolved
 * once into a local and then shared across several constructor arguments.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

import android.os.Build

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.GitHubApiClient

import app.actions.ClaudeStreamHandler

import app.chat.ChatViewModel
import app.chat.RuntimeModelCatalogue

import app.chat.ui.AppSettingsStore
import app.chat.ui.SessionSelectionListener

import app.connection.ConnectionRepository

import app.i18n.DictionaryStore

import app.dispatch.AppCallbacks
import app.dispatch.ApplicationSupplier
import app.dispatch.EnvironmentFileQuery
import app.dispatch.SessionEventHandler

import app.permission.NotificationCanceller

import app.prefs.PreferenceStore
import app.runtime.RuntimeReadyEvent
import app.runtime2.AdbConnector
import app.runtime2.AntigravityManager
import app.runtime2.AntigravityProvider
import app.runtime2.ApiClientConfig
import app.runtime2.ConnectionClient
import app.runtime2.GitHubTokenSource
import app.runtime2.LocalRuntimeLauncher
import app.runtime2.LocalRuntimeManager
import app.runtime2.McpConfigManager
import app.runtime2.ModelListRunner
import app.runtime2.ProcessMonitor
import app.runtime2.ProviderApiClient
import app.runtime2.ProviderRegistry
import app.runtime2.ProviderSettings
import app.runtime2.ReadWriteLockGuard
import app.runtime2.RuntimeCommandRunner
import app.runtime2.RuntimeConnection
import app.runtime2.RuntimeSettings
import app.runtime2.RuntimeStrings
import app.runtime2.StartupCommandRunner

import app.session.CatalogCache
import app.session.ErrorStrings
import app.session.PullRequestStatusStore
import app.session.ResourceStrings
import app.session.SessionManager
import app.session.SessionMonitor

import app.sessions.SessionsViewModel

import app.settings.ProviderAuthViewModel2

import app.ui2.buildJson

import app.workspace.ConnectionViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import java.io.File

import okhttp3.OkHttpClient

/**
 * Koin definition bodies of the app module; [caseIndex] selects which definition this instance builds.
 */
class AppDefinitions(val caseIndex: Int) : (Scope, ParametersHolder) -> Any? {
    /**
     * Koin calls this with the resolving scope and any parameters. The params are never read. Any
     * index outside 0 to 27, including a negative one, falls through to the else branch and yields
     * a SessionsViewModel.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any? {
        return when (caseIndex) {
            0 -> {
                // Each untyped scope.get() resolves by the type the target parameter or local
                // declares, so this lookup returns whatever File definition the module binds.
                val filesDir: File = scope.get()
                // SUPPORTED_ABIS is ordered by the device's preference, so this takes the most
                // preferred ABI. If the array is empty, it falls back to an empty string instead
                // of failing.
                val abi: String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
                val client: OkHttpClient = scope.get()
                val monitor: RuntimeCommandRunner = scope.get()
                val fetchResult = ModelListRunner(filesDir, abi)
                // The cast throws ClassCastException if the application object is not an
                // AndCodeApplication, so this case and the others that cast depend on that
                // application class.
                val androidApp = scope.androidContext().applicationContext as AndCodeApplication
                // The connection combines the application's public HTTP client with the model-list
                // runner built above, so both share this case's filesDir and abi.
                val connection = RuntimeConnection(
                    ConnectionClient(androidApp.publicHttpClient, PreferenceLoader(scope.get(), 0)),
                    fetchResult
                )
                // The manager gets the same filesDir and abi values the runner got, so their
                // runtime paths and ABI choice cannot drift apart.
                LocalRuntimeManager(
                    filesDir,
                    abi,
                    scope.get(),
                    scope.get(),
                    connection,
                    messages = scope.get()
                )
            }
            1 -> LocalRuntimeLauncher(scope.androidContext())
            // The provider list keeps its written order, with the Antigravity provider first and
            // the application's runtime provider second.
            2 -> ConnectionRepository(
                scope.get(),
                ProviderRegistry(
                    scope.get<LocalRuntimeManager>(),
                    scope.get(),
                    serviceInitializer = ServiceInitializer(scope, 2),
                    mcpConfigManager = McpConfigManager(EnvironmentFileQuery(scope.get<File>(), 2))
                ),
                listOf(
                    AntigravityProvider(
                        AntigravityManager(
                            scope.get<File>(),
                            scope.get<AdbConnector>()::installedRuntime,
                            GitHubTokenSource
                        )
                    ),
                    (scope.androidContext().applicationContext as AndCodeApplication).runtimeProvider(),
                    // The Codex app-server's backend, the one the Codex coordinator installs and signs in.
                    (scope.androidContext().applicationContext as AndCodeApplication).agentCoordinator.stateHolder,
                )
            )
            // SupervisorJob keeps one failing child coroutine from cancelling its siblings or the
            // scope, and Dispatchers.IO runs the work on the blocking-I/O pool.
            3 -> CoroutineScope(SupervisorJob() + Dispatchers.IO)
            4 -> GitHubApiClient(
                PreferenceLoader(scope.get(), 1),
                scope.get()
            )
            // Nothing is constructed here. It hands back the PreferenceStore the scope already
            // resolves, so this definition yields whatever instance that definition provides.
            5 -> scope.get<PreferenceStore>()
            6 -> PullRequestStatusStore(scope.get())
            7 -> {
                // Both caches below are given this same file path, and only their trailing index
                // argument differs.
                val file = File(scope.androidContext().filesDir, "catalog-cache")
                // Both caches share one Json instance.
                val json = buildJson(AppModuleLambda(1))
                SessionManager(
                    scope.get(),
                    scope.get(),
                    CatalogCache(file, json, 1),
                    CatalogCache(file, json, 0),
                    scope.get()
                )
            }
            8 -> {
                // A single canceller is resolved once and shared by every callback below. The
                // cancelQuestion reference is bound to that same instance.
                val notificationCanceller: NotificationCanceller = scope.get()
                SessionMonitor(
                    scope.get(),
                    scope.get(),
                    onPermissionRequest = RequestForwarder(notificationCanceller, 0),
                    onSessionCompleted = RequestForwarder(notificationCanceller, 1),
                    onSessionError = SessionEventHandler(2, notificationCanceller),
                    onQuestionRequest = RequestForwarder(notificationCanceller, 2),
                    onQuestionReplied = notificationCanceller::cancelQuestion,
                    // A stalled session's notification (type 1) shows the stall check's diagnosis as its status.
                    onAttentionNeeded = { sessionId, title, diagnosis, runtimeId ->
                        SessionEventHandler(1, scope.androidContext().applicationContext)(sessionId, title, diagnosis.runStatus(), runtimeId)
                    },
                    assets = scope.get()
                )
            }
            9 -> PreferenceStore(scope.androidContext())
            10 -> AppSettingsStore(scope.get())
            11 -> SessionSelectionListener(scope.androidContext())
            12 -> NotificationCanceller(scope.androidContext())
            13 -> ResourceStrings(scope.androidContext())
            14 -> ErrorStrings(scope.androidContext())
            15 -> ProviderSettings(scope.get())
            16 -> RuntimeSettings(scope.get(), File(scope.get<File>(), "environment/rootfs/root/.config/opencode/opencode.json")) {
                // The local runtime's server reads its config when it starts.
                scope.get<LocalRuntimeManager>().run { if (status is RuntimeReadyEvent) restartRuntime() }
            }
            // The runtime directory sits under the app's private files dir. The workspace in case
            // 26 is a subpath of it, built from filesDir directly.
            17 -> File(scope.androidContext().filesDir, "runtime")
            18 -> DictionaryStore(
                scope.androidContext(),
                scope.get(),
                scope.get()
            )
            19 -> (scope.androidContext().applicationContext as AndCodeApplication).sharedService()
            20 -> ReadWriteLockGuard()
            21 -> RuntimeStrings(scope.androidContext())
            22 -> AdbConnector(
                scope.androidContext(),
                scope.get<File>(),
                Build.SUPPORTED_ABIS.firstOrNull() ?: "",
                scope.get(),
                PreferenceLoader(scope.get(), 2)
            )
            23 -> {
                // Resolved once so that both preference loaders and the stream handler receive the
                // same PreferenceStore instance.
                val preferenceStore: PreferenceStore = scope.get()
                ProcessMonitor(
                    scope.get(),
                    LocalRuntimeManager.Companion::defaultPortProbe,
                    PreferenceLoader(preferenceStore, 4),
                    ClaudeStreamHandler(
                        scope, scope.get(), scope.get(), preferenceStore,
                        StartupCommandRunner(scope.get(), PreferenceLoader(preferenceStore, 3))
                    ),
                    ServiceInitializer(scope, 1)
                )
            }
            // Like case 2, this passes installedRuntime as a bound reference on the resolved
            // AdbConnector, not as a value read now.
            24 -> RuntimeCommandRunner(
                scope.get<File>(),
                scope.get<AdbConnector>()::installedRuntime,
                scope.get(),
                messages = scope.get()
            )
            25 -> {
                val androidApp = scope.androidContext().applicationContext as AndCodeApplication
                val appSettingsStore: AppSettingsStore = scope.get()
                val preferenceStore: PreferenceStore = scope.get()
                val pullRequestStatusStore: PullRequestStatusStore = scope.get()
                // These values are read once while the view model is built. state.value is a
                // snapshot of the settings at this moment.
                val codexFastModeStored = preferenceStore.codexFastMode()
                val codexModel = appSettingsStore.state.value.sendBehavior
                // Strings are resolved through getString at construction, using the resource
                // configuration active at that time.
                val projectName = scope.androidContext().getString(R.string.runtime_deployment_project_name_hint)
                val projectHint = scope.androidContext().getString(R.string.runtime_deployment_project_hint)
                val serviceHint = scope.androidContext().getString(R.string.runtime_deployment_service_hint)
                // codexModelListener is bound to this appSettingsStore's setCodexFastMode, so
                // calls from the view model update the same store whose state was snapshotted
                // above.
                // The chat's backend is the runtime it is built for (MainNavHost builds one per selected runtime).
                ChatViewModel(
                    backend = params.values.firstOrNull() as app.session.ActiveChatSession?,
                    // A chat created or a run finished fetches the session lists again (the drawer's chats, their usage).
                    onSessionCreated = androidApp.sessionManager::reloadSessionState,
                    pullRequestStatusStore = pullRequestStatusStore,
                    awaitForeground = SessionEvent(androidApp, null),
                    isMeteredNetwork = ApplicationSupplier(androidApp, 28) as () -> Boolean,
                    videoNotSupportedMessage = projectName,
                    workspaceAttachmentNoteTemplate = serviceHint,
                    subagentDefaultTitle = projectHint,
                    onCodexFastModeChanged = appSettingsStore::setCodexFastMode,
                    initialCodexFastMode = codexFastModeStored,
                    initialSendBehavior = codexModel,
                    // Each catalogue fetched (the runtime chosen, Refresh, Replace unavailable model) checks the chosen model again.
                    catalogueUpdates = androidApp.sessionManager.state,
                    runtimeCatalogue = { app.chat.createProvider(androidApp.sessionManager.uiState.value, androidApp.runtimeRegistry().activeRuntime.value?.id.orEmpty(), appSettingsStore.state.value) },
                    isSessionRunning = AppCallbacks(androidApp, 2) as (String) -> Boolean
                )
            }
            // The five untyped gets resolve by the constructor's parameter types. The workspace
            // path and clone-failure message are computed now from the context.
            26 -> ConnectionViewModel(
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                scope.get(),
                filesDir = File(scope.androidContext().filesDir, "runtime/workspace"),
                invalidProfileMessage = scope.androidContext().getString(R.string.clone_failed),
                activeSession = (scope.androidContext().applicationContext as AndCodeApplication).claudeCodeController
            )
            // Explicit type arguments fix each lookup to its dependency type. The five strings are
            // read from resources once here, and the API client wraps the shared OkHttpClient.
            27 -> ProviderAuthViewModel2(
                scope.get<SessionManager>(),
                scope.get<AppSettingsStore>(),
                scope.get<ProviderSettings>(),
                scope.get<RuntimeSettings>(),
                scope.get<PreferenceStore>(),
                scope.get<ConnectionRepository>(),
                scope.get<DictionaryStore>(),
                scope.androidContext().getString(R.string.gemini_cli_install_checker_command),
                scope.androidContext().getString(R.string.gemini_cli_install_manager_recheck_note),
                ProviderApiClient(scope.get<OkHttpClient>()),
                scope.androidContext().getString(R.string.provider_auth_missing_key_message),
                scope.androidContext().getString(R.string.provider_auth_unknown_provider_message),
                scope.androidContext().getString(R.string.provider_auth_save_failed_prefix)
            )
            else -> SessionsViewModel(scope.get(), scope.get<SessionMonitor>())
        }
    }
}
