/*
 * Responds to session events through a function object whose integer type picks the action:
 * cancelling a session's notifications, or building and posting a stalled-session notification.
 * The owner is cast in each branch, so it must be an AndCodeApplication for types 0 and 1 and a
 * NotificationCanceller for any other type.
 */
package app.dispatch

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import app.chat.getStatusText
import app.permission.NotificationCanceller
import app.status.RunStatusInfo
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R

// type 0 and the default cancel a session's notifications; type 1 posts a "session stalled" notification.
internal class SessionEventHandler(private val type: Int, private val owner: Any) : (String?, String?, Any?, String) -> Unit {
    /**
     * The parameters mean different things per branch: when cancelling, sessionId is the
     * governance key, title the directory and runtimeId the target session; for a stall, extra
     * carries the run status.
     */
    override fun invoke(sessionId: String?, title: String?, extra: Any?, runtimeId: String) {
        when (type) {
            0 -> {
                val app = owner as AndCodeApplication
                app.notificationCanceller().cancelSession(
                    governanceKey = sessionId,
                    directory = title,
                    targetSessionId = runtimeId,
                )
            }

            1 -> {
                // A stall event must carry a non-null session id and a RunStatusInfo in extra, or
                // these lines throw.
                val stalledSessionId = sessionId!!
                val runStatus = extra as RunStatusInfo
                val app = owner as AndCodeApplication
                val canceller = app.notificationCanceller()
                if (!canceller.canNotify()) return
                // The tag depends only on the session id, so repeated stalls for one session reuse
                // the same tag.
                val stalledTag = NotificationCanceller.tag(stalledSessionId, "stalled")
                // Hashing a per-session string gives each session its own request code; the
                // options carry the session and runtime ids for opening that chat.
                val stalledPendingIntent: PendingIntent = canceller.createIntent(
                    requestCode = "stalled:$stalledSessionId".hashCode(),
                    opts = mapOf("open_chat" to true, "target_session_id" to stalledSessionId, "runtime_id" to runtimeId),
                )
                val ctx: Context = canceller.context
                val statusText = getStatusText(runStatus, ctx)
                // Blank titles fall back to the generic session subtitle.
                val notifTitle = title?.takeIf { it.isNotBlank() }
                    ?: ctx.getString(R.string.notifications_subtitle_session_fallback)
                // Auto-cancel clears the notification once tapped, and the expanded text puts
                // title and status on separate lines.
                val notification = NotificationCompat.Builder(ctx, "opencode_status")
                    .setSmallIcon(R.drawable.ic_stat_opencode)
                    .setContentTitle(ctx.getString(R.string.session_stalled_title))
                    .setContentText(ctx.getString(R.string.session_stalled_message, notifTitle, statusText))
                    .setStyle(NotificationCompat.BigTextStyle().bigText("$notifTitle\n$statusText"))
                    .setContentIntent(stalledPendingIntent)
                    .setAutoCancel(true)
                    .build()
                canceller.postNotification(tag = stalledTag, notification = notification)
            }

            else -> {
                (owner as NotificationCanceller).cancelSession(
                    governanceKey = sessionId,
                    directory = title,
                    targetSessionId = runtimeId,
                )
            }
        }
    }
}
