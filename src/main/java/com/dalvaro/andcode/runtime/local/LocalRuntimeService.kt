/*
 * The foreground service that keeps the local runtime (OpenCode and the agents in proot) alive
 * while the app is in the background. startRuntimeService sends it its commands
 * ("com.example.andcode.local.START", RESTART, INSTALL_AND_START, UPDATE, ROLLBACK, REINSTALL,
 * INSTALL_FULL_DEVELOPMENT_TOOLS, DELETE, STOP) with the agents to install and whether the full
 * development tools are wanted. It shows the runtime's status as notification 4107 and keeps the
 * state that its workers (app/runtime2 LocalRuntime*, Runtime*, *Service*) share.
 */
package com.dalvaro.andcode.runtime.local

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.agent.Agent
import app.runtime.RuntimeErrorEvent
import app.dispatch.AppLifecycle
import app.runtime2.LocalRuntimeManager
import app.runtime2.LocalRuntimeStopper2
import app.runtime2.ManagerInitCoroutine
import app.runtime2.runtimeOperation
import app.runtime2.LocalRuntimeWatchdog
import app.runtime2.RuntimeShutdownTask
import app.runtime2.NotificationState
import app.runtime2.localRuntimeInitCoroutine
import app.runtime.RuntimeFailedEvent
import app.runtime.RuntimeReadyEvent
import app.runtime.RuntimeStartingEvent
import app.runtime.RuntimeStatus
import app.runtime.RuntimeStoppedEvent
import app.runtime.RuntimeStoppingEvent
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.withLock

class LocalRuntimeService : Service() {
    /** Guards the start/stop bookkeeping below; the workers take it too. */
    @JvmField
    val lock = Any()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val app: AndCodeApplication get() = application as AndCodeApplication

    /** The local runtime the service keeps running. */
    val manager: LocalRuntimeManager get() = app.runtimeManager

    /** The app's labelled runtime work ("runtime-op", "adb"), which keeps the runtime from idling out. */
    val runtimeWork: app.runtime2.RuntimeWork get() = app.runtimeWork

    /** The id of the latest start command, which stopSelf(startId) must match. */
    @JvmField
    val currentStartId = AtomicInteger(0)

    @JvmField
    @Volatile
    var stopRequested: Boolean = false

    @Volatile
    var stopped: Boolean = false

    /** An idle stop (LocalRuntimeWatchdog) is on its way. */
    @Volatile
    var pendingStop: Boolean = false

    @Volatile
    var restartJob: Job? = null

    /** Whether an exit of the runtime process schedules a restart (SessionCallback kind 5). */
    @Volatile
    var autoRestart: Boolean = true

    /** The failure streak that spaces those restarts out. */
    val restartBackoff = RestartBackoff()

    private val statusFlow = MutableStateFlow<RuntimeStatus>(RuntimeStoppedEvent)

    /** The status the notification shows. */
    val status: StateFlow<RuntimeStatus> = statusFlow.asStateFlow()

    /** The notification's retry bookkeeping, cleared once the runtime is ready (NotificationAction). */
    @JvmField
    val notificationState = NotificationState("Local runtime", "")

    /** Counts start commands: an idle stop goes ahead only while none came in since the watchdog saw idleness. */
    val idleCounter = AtomicInteger(0)

    /** Whether one of the app's activities is started. */
    val appForeground: AppLifecycle get() = app.appLifecycle()

    /** Since when the watchdog has seen the runtime idle, on the clock it reads. */
    val idleTracker = IdleTracker()

    /** Whether the runtime process runs; the notification offers a stop only then. */
    @Volatile
    var running: Boolean = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The notification follows the manager's status for as long as the service lives.
        scope.launch { localRuntimeInitCoroutine(this@LocalRuntimeService) }
        // Polls the runtime: publishes its status and stops it after long idleness (LocalRuntimeWatchdog).
        scope.launch { LocalRuntimeWatchdog(this@LocalRuntimeService).run() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        synchronized(lock) {
            currentStartId.set(startId)
            idleCounter.incrementAndGet()
            stopped = false
        }
        val command = command(intent)
        if (command.action == ACTION_STOP) {
            synchronized(lock) { stopRequested = true }
            // The runtime stops first; the notification is left showing that it stopped.
            scope.launch {
                manager.stop()
                setStatus(manager.status, false)
                stopForeground(STOP_FOREGROUND_DETACH)
                stopSelf(startId)
            }
            return START_NOT_STICKY
        }
        // The status the notification shows is the manager's, not the Stopped the service starts with.
        refreshState(manager.status, runtimeWork.prootRunning.value)
        // A foreground service must post its notification within a few seconds of the start.
        startForeground(NOTIFICATION_ID, buildNotification(status.value))
        val operationId = nextOperation.incrementAndGet()
        operations[operationId] = command to startId
        scope.launch(block = runtimeOperation(this, operationId))
        return START_STICKY
    }

    override fun onDestroy() {
        stopped = true
        scope.cancel()
        super.onDestroy()
    }

    /** Publishes [status] and whether the runtime runs, and refreshes the notification. */
    fun setStatus(status: RuntimeStatus, running: Boolean) {
        statusFlow.value = status
        this.running = running
        if (!stopped) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification(status))
        }
    }

    /** Start commands waiting for their turn as "runtime-op" work, with their start ids, by operation id. */
    private val operations = ConcurrentHashMap<Long, Pair<Command, Int>>()
    private val nextOperation = AtomicLong()

    /** Carries out the start command queued as [operationId] on the runtime (runtimeOperation runs it). */
    suspend fun runOperation(operationId: Long) {
        val (command, startId) = operations.remove(operationId) ?: return
        when (command.action) {
            ACTION_RESTART -> manager.restartRuntime()
            ACTION_INSTALL_AND_START -> {
                manager.installRuntime(command.agents.mapTo(HashSet()) { it.id }, false)
                if (command.fullDevelopmentTools) manager.prepareDevelopmentTools()
            }
            ACTION_REINSTALL -> manager.installRuntime(manager.installedAgents().mapTo(HashSet()) { it.id }, true)
            ACTION_UPDATE -> manager.scope.withLock { manager.performUpdate() }
            ACTION_ROLLBACK -> manager.scope.withLock { manager.finishRollback(null, null, null, null, true) }
            ACTION_INSTALL_FULL_DEVELOPMENT_TOOLS -> LocalRuntimeStopper2(this, running, startId).run()
            ACTION_DELETE -> {
                ManagerInitCoroutine(this).run()
                // As with a stop, the notification is left showing that the runtime stopped.
                setStatus(manager.status, false)
                stopForeground(STOP_FOREGROUND_DETACH)
                stopSelf(startId)
            }
            else -> manager.checkRunning()
        }
    }

    /** Publishes the manager's [status] when it or the running flag changed (the watchdog's poll). */
    fun refreshState(status: RuntimeStatus, prootRunning: Boolean) {
        val running = prootRunning || status is RuntimeReadyEvent || status is RuntimeStartingEvent
        if (status != this.status.value || running != this.running) setStatus(status, running)
    }

    /**
     * Stops the runtime that the watchdog found idle at [generation] of [idleCounter], then the
     * service itself, unless a start command came in meanwhile (RuntimeShutdownTask 1 and 0).
     */
    suspend fun stopIdleRuntime(generation: Int) {
        try {
            manager.stop()
        } finally {
            synchronized(lock) { pendingStop = false }
        }
        val startId = currentStartId.get().toLong()
        if (idleCounter.get() == generation && RuntimeShutdownTask(this, startId, 1).invoke() == true) {
            RuntimeShutdownTask(this, startId, 0).invoke()
        }
    }

    fun buildNotification(status: RuntimeStatus): Notification {
        ensureChannel()
        val text = statusText(status)
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("Local runtime")
            .setContentText(text)
            .setOngoing(status !is RuntimeStoppedEvent && status !is RuntimeFailedEvent)
            .setOnlyAlertOnce(true)
            .build()
    }

    private fun ensureChannel() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Local runtime", NotificationManager.IMPORTANCE_LOW))
        }
    }

    /**
     * A streak of runtime exits: failureCount exits, the last at lastFailureAt (clock time). A run of at
     * least stableWindowMs ends the streak; restarts wait baseDelayMs doubled per failure, at most maxDelayMs.
     */
    class RestartBackoff(
        val baseDelayMs: Long = 1_000L,
        val maxDelayMs: Long = 60_000L,
        val stableWindowMs: Long = 60_000L,
        val clock: () -> Any? = { System.currentTimeMillis() },
    ) {
        @Volatile
        var failureCount: Int = 0

        @Volatile
        var lastFailureAt: Long = 0L
    }

    /** The time the runtime was first seen idle, null while it is busy; [clock] gives the time. */
    class IdleTracker(@Volatile var clock: () -> Long = System::currentTimeMillis) {
        @Volatile
        var lastIdle: Long? = null
    }

    /** A start command: the action and the extras startRuntimeService puts in. */
    data class Command(val action: String?, val agents: Set<Agent>, val fullDevelopmentTools: Boolean)

    companion object {
        const val NOTIFICATION_ID = 4107
        const val CHANNEL_ID = "local_runtime"
        const val ACTION_START = "com.example.andcode.local.START"
        const val ACTION_STOP = "com.example.andcode.local.STOP"
        const val ACTION_RESTART = "com.example.andcode.local.RESTART"
        const val ACTION_INSTALL_AND_START = "com.example.andcode.local.INSTALL_AND_START"
        const val ACTION_REINSTALL = "com.example.andcode.local.REINSTALL"
        const val ACTION_UPDATE = "com.example.andcode.local.UPDATE"
        const val ACTION_ROLLBACK = "com.example.andcode.local.ROLLBACK"
        const val ACTION_INSTALL_FULL_DEVELOPMENT_TOOLS = "com.example.andcode.local.INSTALL_FULL_DEVELOPMENT_TOOLS"
        const val ACTION_DELETE = "com.example.andcode.local.DELETE"
        const val EXTRA_AGENTS = "com.example.andcode.local.AGENTS"
        const val EXTRA_FULL_DEVELOPMENT_TOOLS = "com.example.andcode.local.FULL_DEVELOPMENT_TOOLS"

        /** Reads a start command; unknown agent ids are dropped. */
        fun command(intent: Intent?): Command {
            val ids = intent?.getStringArrayExtra(EXTRA_AGENTS).orEmpty()
            val agents = ids.mapNotNull(Agent::fromId).toSet()
            return Command(intent?.action, agents, intent?.getBooleanExtra(EXTRA_FULL_DEVELOPMENT_TOOLS, false) ?: false)
        }

        fun statusText(status: RuntimeStatus): String = when (status) {
            is RuntimeStartingEvent -> "Starting" + (status.port?.let { " on port $it" } ?: "")
            is RuntimeReadyEvent -> "Running" + (status.version?.let { " $it" } ?: "") + (status.port?.let { " on port $it" } ?: "")
            is RuntimeStoppingEvent -> "Stopping"
            RuntimeStoppedEvent -> "Stopped"
            is RuntimeFailedEvent -> status.message ?: "Failed"
            is RuntimeErrorEvent -> status.message ?: "Error"
        }
    }
}
