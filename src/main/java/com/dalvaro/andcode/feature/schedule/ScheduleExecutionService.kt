package com.dalvaro.andcode.feature.schedule

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import app.session.ActiveChatSession
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.PromptRequest
import java.util.concurrent.ConcurrentHashMap
import com.dalvaro.andcode.core.api.OpenCodeEvent
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import model.RunStatus
import model.ScheduleSpec
import model.ScheduleStore
import scheduling.SessionActivityTracker
import scheduling.SessionEventHandler
import scheduling.SessionFailed
import scheduling.SessionFinished
import scheduling.SessionOutcome
import scheduling.SessionStop
import scheduling.channelPairCollect
import scheduling.runWithRetries

/**
 * Runs schedules: an intent with [EXTRA_SCHEDULE_ID] starts one run of that schedule (a new
 * session of its runtime gets its prompt, and a watcher follows the session's events until it
 * goes idle, fails or shows no activity for too long); [ACTION_CANCEL] stops a running one. The
 * service stops itself when no run is left.
 */
class ScheduleExecutionService : Service() {
    val app: AndCodeApplication get() = application as AndCodeApplication

    /** The runs in progress, by schedule id. */
    val store = ConcurrentHashMap<String, Job>()

    /** The sessions being watched, by session id, with the schedule they run. */
    val watched = ConcurrentHashMap<String, Pair<SessionActivityTracker, ScheduleSpec>>()

    /** The schedules and their runs (the app's schedule store; its Koin module defines none). */
    var schedules: ScheduleStore? = null
        get() = field ?: app.scheduleStore.also { field = it }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, e -> Log.w("ScheduleExecution", "schedule run failed", e) })

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val scheduleId = intent?.getStringExtra(EXTRA_SCHEDULE_ID)
        if (scheduleId == null) {
            if (store.isEmpty()) stopSelf()
            return START_NOT_STICKY
        }
        if (intent.action == ACTION_CANCEL) {
            store.remove(scheduleId)?.cancel()
            if (store.values.none { it.isActive }) stopSelf()
            return START_NOT_STICKY
        }
        // The alarm that started this run is used up: the schedule's next one is set.
        (schedules?.getSchedule(scheduleId))?.let { app.alarmScheduler().schedule(it) }
        if (store.containsKey(scheduleId)) return START_NOT_STICKY
        val retries = schedules?.getSchedule(scheduleId)?.retries ?: 0
        val job = scope.launch(start = kotlinx.coroutines.CoroutineStart.LAZY) {
            // The scheduling wrapper: it stops the service afterwards unless the run was cancelled.
            this.runWithRetries(this@ScheduleExecutionService, scheduleId, retries, true)
        }
        store[scheduleId] = job
        job.invokeOnCompletion { store.remove(scheduleId, job) }
        job.start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SCHEDULE_ID = "schedule_id"
        const val ACTION_RUN = "com.dalvaro.andcode.schedule.RUN"
        const val ACTION_CANCEL = "com.dalvaro.andcode.schedule.CANCEL"

        /** How often the watchdog looks at a session's last activity. */
        const val WATCHDOG_INTERVAL_MILLIS = 15_000

        /** How long a run waits for its session's event stream before it sends the prompt anyway. */
        const val CONNECT_TIMEOUT_MILLIS = 10_000L

        fun runIntent(context: Context, scheduleId: String): Intent =
            Intent(context, ScheduleExecutionService::class.java).setAction(ACTION_RUN).putExtra(EXTRA_SCHEDULE_ID, scheduleId)

        /** Stops the run of schedule [scheduleId], if one is in progress. */
        @JvmStatic
        fun cancelRunningSchedule(context: Context, scheduleId: String) {
            context.startService(
                Intent(context, ScheduleExecutionService::class.java).setAction(ACTION_CANCEL).putExtra(EXTRA_SCHEDULE_ID, scheduleId)
            )
        }

        /**
         * Runs schedule [scheduleId] until a run ends without failing, at most [retries] + 1
         * times; with [cancelOnFail], a run that was aborted is not tried again.
         */
        @JvmStatic
        suspend fun runWithRetries(service: ScheduleExecutionService, scheduleId: String, retries: Int, cancelOnFail: Boolean) {
            val store = service.schedules ?: return
            repeat(retries + 1) {
                val schedule = store.getSchedule(scheduleId) ?: return
                if (!schedule.isEnabled) return
                val session = service.app.runtimeRegistry().findRuntime(schedule.runtimeId) ?: return
                val tracker = SessionActivityTracker()
                val outcome = launchSession(service, session, schedule, store, !schedule.alwaysAllow || schedule.notify, tracker)
                if (outcome !is SessionFailed) return
                if (cancelOnFail && outcome.isAbort) return
            }
        }

        /**
         * One run of [schedule] in [session]: creates the session, records the run in [store],
         * sends the prompt and watches the session's events (see [SessionEventHandler];
         * [notify] lets permission requests and questions become notifications) until it ends
         * or shows no activity for the schedule's idle timeout. Returns the [SessionOutcome].
         */
        @JvmStatic
        suspend fun launchSession(
            service: ScheduleExecutionService,
            session: ActiveChatSession,
            schedule: ScheduleSpec,
            store: ScheduleStore,
            notify: Boolean,
            tracker: SessionActivityTracker,
        ): SessionOutcome {
            val created = try {
                session.createSession(schedule.name, schedule.directory)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                // The runtime gave no session (its process can't start): the run is recorded as failed.
                store.updateRunStatus(store.startRun(schedule, "", session.id).id, RunStatus.FAILED, e.message ?: e.toString())
                return SessionFailed(e.message, false)
            }
            val run = store.startRun(schedule, created.id, session.id)
            service.watched[created.id] = tracker to schedule
            val outcome = try {
                coroutineScope {
                    // The prompt goes out once the event stream is connected, so that no event of the
                    // run is missed (a backend that never says so gets the prompt after a while).
                    val connected = CompletableDeferred<Unit>()
                    val watcher = async {
                        try {
                            session.events().onEach { if (it == OpenCodeEvent.ServerConnected) connected.complete(Unit) }.collect(
                                SessionEventHandler(created.id, tracker, schedule.alwaysAllow, service, notify, schedule, session)
                            )
                            SessionFailed(null, false)
                        } catch (stop: SessionStop) {
                            stop.outcome
                        }
                    }
                    val watchdog = async {
                        try {
                            runRepeating(service, created.id, WATCHDOG_INTERVAL_MILLIS, true)
                            SessionFailed(null, false)
                        } catch (stop: SessionStop) {
                            stop.outcome
                        }
                    }
                    withTimeoutOrNull(CONNECT_TIMEOUT_MILLIS) { connected.await() }
                    tracker.lastActivityAt = SystemClock.elapsedRealtime()
                    session.sendPrompt(
                        created.id,
                        PromptRequest(schedule.prompt, schedule.providerId, schedule.modelId, schedule.agent),
                    )
                    val first = channelPairCollect(watcher, watchdog) as SessionOutcome
                    watcher.cancel()
                    watchdog.cancel()
                    first
                }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) {
                    store.updateRunStatus(run.id, RunStatus.CANCELLED)
                    throw e
                }
                SessionFailed(e.message, false)
            } finally {
                service.watched.remove(created.id)
            }
            when (outcome) {
                SessionFinished -> store.updateRunStatus(run.id, RunStatus.SUCCEEDED)
                is SessionFailed -> {
                    store.updateRunStatus(run.id, if (outcome.isAbort) RunStatus.CANCELLED else RunStatus.FAILED, outcome.message)
                }
            }
            return outcome
        }

        /**
         * The watchdog of session [sessionId]: every [intervalMillis] (while [repeat]) it looks at
         * the session's last activity and ends with SessionStop(SessionFailed) once the session
         * has been silent longer than its schedule's idle timeout.
         */
        @JvmStatic
        suspend fun runRepeating(service: ScheduleExecutionService, sessionId: String, intervalMillis: Int, repeat: Boolean) {
            do {
                delay(intervalMillis.toLong())
                val (tracker, schedule) = service.watched[sessionId] ?: return
                val idleFor = SystemClock.elapsedRealtime() - tracker.lastActivityAt
                if (idleFor > schedule.idleTimeoutMinutes * 60_000L) {
                    throw SessionStop(SessionFailed("No activity for ${schedule.idleTimeoutMinutes} min", false))
                }
            } while (repeat)
        }

        /** Stops the service once no other run is in progress. */
        @JvmStatic
        fun stopSession(service: ScheduleExecutionService) {
            if (service.store.values.count { it.isActive } <= 1) service.stopSelf()
        }
    }
}
