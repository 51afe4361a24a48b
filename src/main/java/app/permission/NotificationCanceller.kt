package app.permission

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest
import com.dalvaro.andcode.core.notification.PermissionActionReceiver

/**
 * Posts and cancels the session notifications on channel "opencode_status": a permission (with its
 * Allow and Reject actions) or a question that waits for an answer, a finished session, a stalled
 * session. A request's notification id comes from its id (permissions from 1000000, questions from
 * 3000000), so the screens that answer a request cancel the same id; session notifications are
 * tagged by [tag].
 */
class NotificationCanceller(context: Context) {
    val context: Context = context.applicationContext
    val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this.context)

    /** This canceller, under the name the request screens reach its notification manager by. */
    val notifier: NotificationCanceller get() = this

    fun canNotify(): Boolean =
        notificationManager.areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)

    /** Opens MainActivity with [opts] as extras (Boolean or String values). */
    fun createIntent(requestCode: Int, opts: Map<String, Any?>): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        for ((key, value) in opts) {
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
            }
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun postNotification(tag: String?, notification: Notification, id: Int = SESSION_NOTIFICATION_ID) {
        if (!canNotify()) return
        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.settings_notifications), NotificationManager.IMPORTANCE_HIGH)
                )
            }
        }
        try {
            notificationManager.notify(tag, id, notification)
        } catch (_: SecurityException) {
            // The permission was revoked between the check and the post.
        }
    }

    fun handlePermissionRequest(request: PermissionRequest, directory: String?, runtimeId: String) {
        val text = (listOf(request.action) + request.resources).joinToString(" ")
        // Allow (once) and Reject answer from the notification, through PermissionActionReceiver.
        val answers = listOf(R.string.inbox_allow_once to PermissionResponse.ONCE, R.string.inbox_reject to PermissionResponse.REJECT)
            .map { (label, response) -> NotificationCompat.Action(0, context.getString(label), answerIntent(request, runtimeId, response)) }
        post(null, permissionId(request.id), request.sessionId, runtimeId, directory, text, answers)
    }

    /** The broadcast that answers [request] with [response] (PermissionActionReceiver's extras). */
    fun answerIntent(request: PermissionRequest, runtimeId: String, response: PermissionResponse): PendingIntent {
        val intent = Intent(context, PermissionActionReceiver::class.java).setAction("com.example.andcode.PERMISSION_RESPONSE")
            .putExtra("session_id", request.sessionId)
            .putExtra("permission_id", request.id)
            .putExtra("runtime_id", runtimeId)
            .putExtra("permission_response", response.response)
            .putExtra("permission_remember", false)
        return PendingIntent.getBroadcast(
            context, permissionId(request.id) + response.ordinal, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    fun handleQuestionRequest(request: QuestionRequest, directory: String?, runtimeId: String) {
        val text = request.questions.joinToString("\n") { it.question }
        post(null, questionId(request.id), request.sessionId, runtimeId, directory ?: request.directory, text)
    }

    /** A session finished its run. */
    fun handleSession(sessionId: String, directory: String?, runtimeId: String) {
        post(tag(sessionId, "finished"), SESSION_NOTIFICATION_ID, sessionId, runtimeId, directory, null)
    }

    /** The permission request [requestId] was answered. */
    fun cancelNotifications(requestId: String) {
        notificationManager.cancel(null, permissionId(requestId))
    }

    /** The question [requestId] was answered. */
    fun cancelQuestion(requestId: String) {
        notificationManager.cancel(null, questionId(requestId))
    }

    /** New output arrived in session [sessionId], so it no longer stalls. */
    fun cancelStalled(sessionId: String) {
        notificationManager.cancel(tag(sessionId, "stalled"), SESSION_NOTIFICATION_ID)
    }

    /** Drops the finished and stalled notifications of session [governanceKey]. */
    fun cancelSession(governanceKey: String?, directory: String?, targetSessionId: String) {
        val sessionId = governanceKey ?: return
        notificationManager.cancel(tag(sessionId, "finished"), SESSION_NOTIFICATION_ID)
        cancelStalled(sessionId)
    }

    private fun post(
        tag: String?, id: Int, sessionId: String, runtimeId: String, title: String?, text: String?,
        actions: List<NotificationCompat.Action> = emptyList(),
    ) {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_opencode)
            .setContentTitle(title?.takeIf { it.isNotBlank() } ?: context.getString(R.string.notifications_subtitle_session_fallback))
            .setContentText(text)
            .setContentIntent(
                createIntent(id xor sessionId.hashCode(), mapOf("open_chat" to true, "target_session_id" to sessionId, "runtime_id" to runtimeId))
            )
            .setAutoCancel(true)
        actions.forEach(builder::addAction)
        postNotification(tag, builder.build(), id)
    }

    companion object {
        const val CHANNEL_ID = "opencode_status"
        private const val SESSION_NOTIFICATION_ID = 1

        fun tag(sessionId: String, kind: String): String = "$kind:$sessionId"

        fun permissionId(requestId: String): Int = (requestId.hashCode() and 0xfffff) + 1000000

        fun questionId(requestId: String): Int = (requestId.hashCode() and 0xfffff) + 3000000
    }
}
