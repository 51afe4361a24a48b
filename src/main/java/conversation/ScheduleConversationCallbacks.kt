package conversation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.dalvaro.andcode.AndCodeApplication
import model.Schedule
import model.ScheduleRun

/**
 * Opens a run of [schedule] in the chat (kind 4): the schedule's runtime becomes the selected one where it is
 * registered, the run's session becomes the current one and the chat route's pending navigation, and the chat opens.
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
        val registry = application.runtimeRegistry()
        registry.findRuntime(schedule.runtimeId)?.let { registry.selectedRuntime.value = it }
        activeSessionState.value = sessionId
        pendingNavigationState.value = sessionId
        navController.navigate("chat")
    }
}
