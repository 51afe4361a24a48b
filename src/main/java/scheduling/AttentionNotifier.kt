package scheduling

import androidx.core.app.NotificationCompat
import app.permission.NotificationCanceller
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionRequest

/**
 * Tells the user that a scheduled session waits for them: a permission request or a question of
 * the session, titled with the schedule's name and the runtime's label, posted on the session
 * channel under the request's own notification id (so answering it elsewhere cancels it).
 */
class AttentionNotifier(private val canceller: NotificationCanceller) {
    fun notifyPermission(request: PermissionRequest, scheduleName: String, runtimeLabel: String) {
        val text = (listOf(request.action) + request.resources).joinToString(" ")
        post(NotificationCanceller.permissionId(request.id), request.sessionId, "$scheduleName · $runtimeLabel", text)
    }

    fun notifyQuestion(request: QuestionRequest, scheduleName: String, runtimeLabel: String) {
        val text = request.questions.joinToString("\n") { it.question }
        post(NotificationCanceller.questionId(request.id), request.sessionId, "$scheduleName · $runtimeLabel", text)
    }

    private fun post(id: Int, sessionId: String, title: String, text: String) {
        val notification = NotificationCompat.Builder(canceller.context, NotificationCanceller.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_opencode)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(canceller.createIntent(id xor sessionId.hashCode(), mapOf("open_chat" to true, "target_session_id" to sessionId)))
            .setAutoCancel(true)
            .build()
        canceller.postNotification(null, notification, id)
    }
}
