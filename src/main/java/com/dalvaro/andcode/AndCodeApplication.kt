package com.dalvaro.andcode

import android.app.Application
import app.chat.ui.AppSettingsStore
import app.connection.ConnectionRepository
import app.permission.NotificationCanceller
import app.prefs.PreferenceStore
import caldalin.CaldaLinChecker
import caldalin.SessionEvent
import kotlinx.coroutines.MainScope
import okhttp3.OkHttpClient
import app.session.ActiveChatSession
import app.session.SessionManager
import org.koin.core.context.GlobalContext
import java.io.File

/** The app's Application: the process-wide holder that the screens, services and startup code reach. */
open class AndCodeApplication : Application() {
    // app/di, app/dispatch: objects of the Koin module (di.appModule, built by app.di.AppDefinitions)
    fun preferenceStore(): PreferenceStore = GlobalContext.get().get()

    fun preferences(): PreferenceStore = preferenceStore()

    fun notificationCanceller(): NotificationCanceller = GlobalContext.get().get()

    fun runtimeRegistry(): ConnectionRepository = GlobalContext.get().get()

    fun settings(): AppSettingsStore = GlobalContext.get().get()
    // caldalin: the GitHub star count and starred status of the project page.
    val caldaLinChecker: CaldaLinChecker by lazy {
        val preferences = PreferenceStore(this)
        CaldaLinChecker(preferences, SessionEvent(OkHttpClient(), preferences), MainScope())
    }

    // The Claude Code backend ("claude-code-local"): the application's runtime provider that AppDefinitions case 2
    // lists after Antigravity, and its controller (install, sign-in, update) that the connection screen's view model
    // drives. Both run the CLI in the local runtime's rootfs through proot. No setting holds an effort: the CLI's default.
    private val claudeCodeSettings: app.runtime2.AppSettings by lazy {
        val installer = localRuntimeInstaller
        val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)
        app.runtime2.AppSettings(installer.environment, { app.runtime2.ProotEnvironmentBuilder(this, installer.runtimeDir, "").build() }, scope) { claudeCodeTarget.host.claudeModels() }
    }
    val claudeCodeTarget: app.runtime2.ClaudeCodeProvider by lazy {
        val effort = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
        app.runtime2.ClaudeCodeProvider(claudeCodeSettings, app.runtime2.MessageSource(this), app.runtime2.ScheduleStore(effort)) {
            runtimeManager.status is app.runtime.RuntimeReadyEvent
        }
    }
    val claudeCodeController: app.runtime2.ChatController by lazy {
        app.runtime2.ChatController(claudeCodeTarget, claudeCodeSettings, claudeCodeSettings.environment, MainScope(), runtimeWork, app.runtime2.MessageSource(this))
    }

    fun runtimeProvider(): ActiveChatSession = claudeCodeTarget

    // The Antigravity controls of the chat and settings screens, over the registered Antigravity backend,
    // the runtime's installer and the runtime work its jobs run as
    val antigravityController: app.runtime2.AntigravityController by lazy {
        app.runtime2.AntigravityController(runtimeRegistry().runtimes.value.filterIsInstance<app.runtime2.AntigravityProvider>().first(), localRuntimeInstaller, runtimeWork)
    }

    /** The Antigravity backend whose health antigravityCoroutine probes. */
    internal val antigravityTarget: app.runtime2.AntigravityProvider get() = antigravityController.store

    // session area: the per-runtime catalog and merged session list (AppDefinitions case 7).
    val sessionManager: SessionManager get() = GlobalContext.get().get()

    fun sessionStore(): SessionManager = sessionManager

    // runtime area: the local runtime from the Koin module (AppDefinitions 0, 1 and 22): its
    // manager (the one home of the runtime: status, start, update, stop), the launcher that starts its
    // foreground service, and its installer (what is installed under files/runtime).
    val runtimeManager: app.runtime2.LocalRuntimeManager get() = GlobalContext.get().get()

    val localRuntimeLauncher: app.runtime2.LocalRuntimeLauncher get() = GlobalContext.get().get()

    val localRuntimeInstaller: app.runtime2.AdbConnector get() = GlobalContext.get().get()

    // Scheduling: notifications of scheduled sessions that wait for an answer.
    private val attentionNotifier: scheduling.AttentionNotifier by lazy {
        scheduling.AttentionNotifier(app.permission.NotificationCanceller(this))
    }

    fun attentionNotifier(): scheduling.AttentionNotifier = attentionNotifier

    // app/dispatch: the runner of commands inside the local runtime (AppDefinitions case 24).
    fun runtimeCommandRunner(): app.runtime2.RuntimeCommandRunner = GlobalContext.get().get()

    // app/di: the app's one HTTP client, for public downloads (runtime releases, AppDefinitions
    // case 0) and as the Koin module's OkHttpClient (case 19).
    val publicHttpClient: OkHttpClient by lazy { OkHttpClient() }

    fun sharedService(): OkHttpClient = publicHttpClient

    // Host chain: the star prompt's store, which StarPromptCoroutine clears after the thank-you snackbar
    fun starPromptStore(): CaldaLinChecker = caldaLinChecker

    // Scheduling: the schedules and their runs (kept in preferences), their alarms, and the
    // repository the schedule screens change them through
    val scheduleStore: app.actionmode.ScheduleStore by lazy { app.actionmode.ScheduleStore(this) }

    private val alarmScheduler: scheduling.AlarmScheduler by lazy { scheduling.AlarmScheduler(this, scheduleStore) }

    fun alarmScheduler(): scheduling.AlarmScheduler = alarmScheduler

    val scheduleRepository: scheduling.ScheduleRepository by lazy { scheduling.ScheduleRepository(scheduleStore, alarmScheduler) }

    // Runtime work: the one record of labelled work on the local runtime (adb, runtime-op, Codex)
    val runtimeWork: app.runtime2.RuntimeWork by lazy { app.runtime2.RuntimeWork() }

    // Wireless ADB: the registrar of the wireless-debugging link; adb runs inside the local runtime
    val nsdRegistrar: app.runtime2.NsdRegistrar by lazy {
        app.runtime2.NsdRegistrar(
            app.dispatch.CommandRunner(this, java.io.File(filesDir, "runtime/workspace"), 0),
            preferenceStore(),
            { getSystemService(android.net.nsd.NsdManager::class.java) },
            {},
            runtimeWork,
            app.runtime2.SessionStore(),
        )
    }

    /** [nsdRegistrar] under the name the local runtime's watchdog reads its keep-alive state by. */
    fun component(): app.runtime2.NsdRegistrar = nsdRegistrar

    // app/dispatch, AppCallbacks: the session monitor from Koin (AppDefinitions case 8), and the
    // cache of fetched message texts, over the registered backends, whose entries a closed or evicted chat drops.
    fun sessionMonitor(): app.session.SessionMonitor = GlobalContext.get().get()

    private val messageCache by lazy { app.session.MessageCache { runtimeRegistry().runtimes.value } }

    fun messageCache(): app.session.MessageCache = messageCache

    // Main screen shell: the star prompts (their controller is the star checker) and the
    // interrupted-run notice that MainScreenContent shows.
    fun prompts(): prompt.PromptController = caldaLinChecker

    val interruptedRuns: feature.InterruptedRuns by lazy { feature.InterruptedRuns() }

    // app/dispatch, ApplicationSupplier: what its cases read, under the names it calls. The
    // foreground state is counted from the activity callbacks from the start; scheduleStore() is the
    // store of the system-prompt presets and the selected one (the File form of ScheduleStore, the
    // file the local runtime's AppSettings keeps them in), whose selected preset's text case 2 reads.
    private val activityLifecycle = app.dispatch.AppLifecycle(this)

    fun appLifecycle(): app.dispatch.AppLifecycle = activityLifecycle

    val deviceStorageAccess: app.storage.DeviceStorageAccess by lazy { app.storage.DeviceStorageAccess(this) }

    fun projectAccess(): app.storage.DeviceStorageAccess = deviceStorageAccess

    private val systemPromptStore by lazy { app.actionmode.ScheduleStore(File(filesDir, "runtime/claude-system-prompts.json")) }

    fun scheduleStore(): app.actionmode.ScheduleStore = systemPromptStore

    fun bridge(): ConnectionRepository = runtimeRegistry()

    fun connectionMonitor(): ConnectionRepository = runtimeRegistry()

    fun runtimeCommands(): app.session.SessionMonitor = sessionMonitor()

    fun appSettingsRepository(): AppSettingsStore = settings()

    // app/dispatch coroutines: the connection store and the runtime's state store they collect
    fun connectionStore(): ConnectionRepository = runtimeRegistry()

    fun stateStore(): app.runtime2.LocalRuntimeManager = runtimeManager

    // Usage: per-chat token usage over the registered backends, which the usage screen's
    // view model scans (ServiceProvider case 7).
    val usage: app.session.SessionUsageLoader by lazy { app.session.SessionUsageLoader({ runtimeRegistry().runtimes.value }) }

    /** Routes the app's own actions ask the shown NavHost (MainNavHost) to open: the chat's ⋮ → Usage opens "usage". */
    val routeRequests = kotlinx.coroutines.flow.MutableSharedFlow<String>(extraBufferCapacity = 1)

    // runtime area: the Codex agent's coordinator (AppStartupLauncher): the Codex CLI's install state and
    // readiness. Its app-server and commands run in the installed runtime through proot, /workspace being runtime/workspace.
    val agentCoordinator: app.runtime2.AgentCoordinator by lazy {
        val installer = localRuntimeInstaller
        val workspace = java.io.File(installer.runtimeDir, "workspace")
        val codex = app.runtime2.CodexLauncher.processManager(installer, workspace) { preferenceStore().githubToken() }
        app.runtime2.AgentCoordinator(
            codex,
            app.runtime2.SessionHolder(codex, app.workspace.WorkspaceFiles(workspace, installer.rootfsDir, com.dalvaro.andcode.core.storage.DeviceStorage::mounts)),
            installer,
            "codex-local",
            runtimeWork,
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO),
        )
    }

    // settings2 routes: the Codex agent of "settings-agent-codex", the hosting account of
    // "bangunweb" (over the OpenCode provider registry) and the terminals of the "terminal" route.
    fun codexAgent(): app.runtime2.AgentCoordinator = agentCoordinator

    private val hostingAccount: app.actions.AccountService by lazy {
        app.actions.AccountService(
            this,
            preferenceStore(),
            settings(),
            settings(),
            runtimeRegistry().runtimes.value.filterIsInstance<app.runtime2.ProviderRegistry>().first(),
            publicHttpClient,
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main),
        )
    }

    fun accountRepository(): app.actions.AccountService = hostingAccount

    /** The shell starts in proot inside the installed runtime (TaskDispatcher kind 11). */
    val terminalSessions: app.terminal.TerminalSessionManager by lazy {
        app.terminal.TerminalSessionManager(File(filesDir, "runtime"), { localRuntimeInstaller.installedRuntime() }) { manager, request ->
            app.workspace.TaskDispatcher(manager, 11, request)() as app.runtime2.ProcessTerminalSession
        }
    }

    // app/di, AppCallbacks kind 0: the Koin graph (di.appModule, di.viewModule) that the members
    // marked "from Koin" above resolve from. A process starts it once; where one process creates the
    // application again (a test run), the new application's definitions replace the earlier ones, so
    // work the earlier one left running still resolves from an open graph.
    override fun onCreate() {
        super.onCreate()
        @Suppress("UNCHECKED_CAST")
        val configure = app.dispatch.AppCallbacks(this, 0) as org.koin.core.KoinApplication.() -> Unit
        val earlier = GlobalContext.getKoinApplicationOrNull()
        if (earlier == null) {
            org.koin.core.context.startKoin(configure)
        } else {
            earlier.koin.unloadModules(listOf(di.appModule, di.viewModule))
            earlier.configure()
        }
    }

    // Navigation graph: the settings store under the name the graph's project and Claude routes take it by
    val projectRepository: AppSettingsStore get() = settings()

    /** The runtimes whose MCP servers the graph's MCP routes list and change. */
    val mcpRepository: ConnectionRepository get() = runtimeRegistry()

    // Android-setup route: the local runtime's status and steps, the Codex sign-in and the hosting account.
    val localRuntime: app.runtime2.LocalRuntimeSteps by lazy {
        app.runtime2.LocalRuntimeSteps(runtimeManager, kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO))
    }

    /** The local runtime service whose status the chat scaffold's setup dialog follows. */
    val serviceMonitor: app.runtime2.LocalRuntimeSteps get() = localRuntime

    val codexAuth: app.runtime2.CodexSignIn by lazy { app.runtime2.CodexSignIn(this, agentCoordinator) }

    val accountManager: app.actions.AccountService get() = accountRepository()

    // chat2 ServiceProvider: the stores and runtime parts its cases build view models over, under the names it calls
    fun agentStore(): SessionManager = sessionManager

    fun hostStore(): ConnectionRepository = runtimeRegistry()

    fun settingsStore(): AppSettingsStore = settings()

    fun runtimeStatus(): app.runtime2.LocalRuntimeManager = runtimeManager

    fun runtimeInstaller(): app.runtime2.LocalRuntimeLauncher = localRuntimeLauncher

    fun devicePairing(): app.runtime2.NsdRegistrar = nsdRegistrar

    /** Maps a project path onto the device: /workspace under runtime/workspace, others under a mount or the rootfs's /root. */
    internal val projectActionsFiles: app.dispatch2.ProjectFileResolver by lazy {
        app.dispatch2.ProjectFileResolver(File(filesDir, "runtime/workspace"), { File(localRuntimeInstaller.rootfsDir, "root") })
    }

    /** What the project actions screen reads (the project's .and-code/actions.json and the global actions) and holds while an action runs. */
    private val actionEnvironment = object : app.dispatch2.RuntimeWork {
        override fun readFiles(directoryPath: String) =
            app.chat2.ActionDispatcher2(7, projectActionsFiles)(directoryPath) as app.dispatch2.ProjectFile? to settings().updates.value.globalProjectActions

        override fun startProgress(tag: String) = app.dispatch2.RuntimeWork.Hold(runtimeWork.begin(tag))
    }

    fun actionEnvironment(): app.dispatch2.RuntimeWork = actionEnvironment

    // Local runtime lifecycle: whether an idle stop of the local runtime is under way (LocalRuntimeStopper sets
    // it; no built class reads it yet)
    @Volatile
    private var idleStop = false

    fun setIdleStopInProgress(value: Boolean) {
        idleStop = value
    }

    // Runtime diagnostics: settings2 DiagnosticsSnapshotJob: the local runtime's state, folder, tools and wording
    val localRuntimeDiagnosticsCollector: app.runtime2.RuntimeDiagnosticsCollector by lazy {
        val messages = object : app.runtime2.RuntimeDiagnosticsCollector.Messages {
            override fun unavailable() = getString(R.string.diagnostics_tool_unavailable)
            override fun okDetail() = getString(R.string.diagnostics_tool_ok)
            override fun exitDetail(exitCode: Int) = getString(R.string.diagnostics_tool_exit, exitCode)
            override fun unknownError() = getString(R.string.diagnostics_tool_unknown_error)
        }
        app.runtime2.RuntimeDiagnosticsCollector(
            File(filesDir, "runtime"), android.os.Build.SUPPORTED_ABIS.firstOrNull().orEmpty(), messages, { runtimeManager.status },
            { localRuntimeInstaller.installedRuntime() != null }, { File(localRuntimeInstaller.rootfsDir, "usr/bin/git").exists() },
            { command -> runtimeCommandRunner().executeWithDefaults(command) },
        )
    }
}
