/*
 * Collects the event stream for one scheduled session. Any event tied to the session refreshes the
 * tracker's activity time. Idle or error events end collection by throwing SessionStop. Permission
 * and question requests are either approved once or turned into notifications: alwaysAllow
 * approves permissions automatically, and questionsEnabled controls whether notifications go out.
 */
package scheduling

import android.os.SystemClock
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.sessionIdOrNull
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import kotlinx.coroutines.flow.FlowCollector
import model.ScheduleSpec
import app.session.ActiveChatSession
import app.permission.PermissionRequest2
internal class SessionEventHandler(
    val sessionId: String,
    val tracker: SessionActivityTracker,
    val alwaysAllow: Boolean,
    val service: ScheduleExecutionService,
    val questionsEnabled: Boolean,
    val permissions: ScheduleSpec,
    val replyHandler: ActiveChatSession
) : FlowCollector<OpenCodeEvent> {
    override suspend fun emit(event: OpenCodeEvent) {
        // A newly created session is matched by its parent id, so child sessions spawned by this
        // one also refresh its activity time.
        val eventSessionId: String? = if (event is OpenCodeEvent.SessionCreated)
            event.session.parentId
        else
            event.sessionIdOrNull()
        if (eventSessionId == sessionId) {
            // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes
            // never shift this timestamp.
            tracker.lastActivityAt = SystemClock.elapsedRealtime()
        }
        if (event is OpenCodeEvent.SessionIdle) {
            if (event.sessionId == sessionId) {
                // Throwing out of emit aborts the surrounding collect and carries the outcome to
                // whoever catches SessionStop.
                throw SessionStop(SessionFinished)
            }
            return
        }
        if (event is OpenCodeEvent.SessionError) {
            // An error with no session id is treated as belonging to this session, so it also
            // stops collection.
            if (event.sessionId == null || event.sessionId == sessionId) {
                throw SessionStop(SessionFailed(event.message, event.isAbort()))
            }
            return
        }
        if (event !is OpenCodeEvent.PermissionAsked) {
            if (event is OpenCodeEvent.QuestionAsked) {
                if (event.request.sessionId == sessionId && questionsEnabled) {
                    val app: AndCodeApplication = service.app
                    app.attentionNotifier().notifyQuestion(event.request, permissions.name(), replyHandler.label())
                }
            }
            return
        }
        if (event.request.sessionId != sessionId) {
            return
        }
        if (!alwaysAllow) {
            if (questionsEnabled) {
                val app: AndCodeApplication = service.app
                app.attentionNotifier().notifyPermission(event.request, permissions.name(), replyHandler.label())
            }
            return
        }
        // Reply failures are swallowed, so one failed approval does not end event collection.
        runCatching {
            val requestSessionId = event.request.sessionId
            val id = event.request.id
            replyHandler.replyToPermission(requestSessionId, id, PermissionRequest2.ONCE, false)
        }
    }
}
