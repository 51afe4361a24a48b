package conversation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.dalvaro.andcode.AndCodeApplication
import model.Schedule
import model.ScheduleRun
import app.chat2.switchServer

/**
 * Opens a run of [schedule] in the chat (kind 4): the run's runtime becomes the selected one where it is registered,
 * the run's session (id, schedule name) the chat route's pending navigation, and the chat opens.
 */
class ScheduleConversationCallbacks(
    val schedule: Schedule,
    val application: AndCodeApplication,
    val navController: NavController,
    val activeSessionState: MutableState<String?>,
    val pendingNavigationState: MutableState<String?>,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(run: Any?) {
        val sessionId = (run as ScheduleRun).sessionId
        switchServer(application, navController, activeSessionState, pendingNavigationState, sessionId, schedule.name, run.runtimeId)
    }
}
