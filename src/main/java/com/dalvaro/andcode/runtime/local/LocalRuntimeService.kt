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
import app.runtime2.LocalRuntimeManager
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

class LocalRuntimeService : Service() {
    /** Guards the start/stop bookkeeping below; the workers take it too. */
    val lock = Any()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val app: AndCodeApplication get() = application as AndCodeApplication

    /** The local runtime the service keeps running. */
    val manager: LocalRuntimeManager get() = app.runtimeManager

    /** The app's labelled runtime work ("runtime-op", "adb"), which keeps the runtime from idling out. */
    val runtimeWork: app.runtime2.RuntimeWork get() = app.runtimeWork

    /** The id of the latest start command, which stopSelf(startId) must match. */
    @Volatile
    var currentStartId: Int = 0

    @Volatile
    var stopRequested: Boolean = false

    @Volatile
    var stopped: Boolean = false

    /** A stop that waits for the running operation to finish. */
    @Volatile
    var pendingStop: Job? = null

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

    /** Whether the runtime process runs; the notification offers a stop only then. */
    @Volatile
    var running: Boolean = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        synchronized(lock) {
            currentStartId = startId
            stopped = false
        }
        val command = command(intent)
        if (command.action == ACTION_STOP) {
            synchronized(lock) { stopRequested = true }
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // A foreground service must post its notification within a few seconds of the start.
        startForeground(NOTIFICATION_ID, buildNotification(status.value))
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

    /** A start command: the action and the extras startRuntimeService puts in. */
    data class Command(val action: String?, val agents: Set<Agent>, val fullDevelopmentTools: Boolean)

    companion object {
        const val NOTIFICATION_ID = 4107
        const val CHANNEL_ID = "local_runtime"
        const val ACTION_START = "com.example.andcode.local.START"
        const val ACTION_STOP = "com.example.andcode.local.STOP"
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
