/*
 * The schedule-detail route entry (moved out of SettingsComposable.kt, whose voice settings route waits on classes
 * no file holds). ScheduleDetailRoute decodes a schedule id from the back-stack arguments and looks up the matching
 * schedule and its runs. It then builds remembered callback objects and passes everything to ScheduleDetailScreen,
 * or launches an effect when no schedule matches.
 */
package app.chat2

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import callbacks.StateCallbacks
import com.dalvaro.andcode.AndCodeApplication
import conversation.ScheduleConversationCallbacks
import model.Schedule
import model.ScheduleRun
import routes.RouteArguments
import schedule.ScheduleDetailScreen
import schedule.ScheduleViewModel

@Composable
fun ScheduleDetailRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    editingScheduleState: MutableState<Schedule?>,
    scheduleViewModel: ScheduleViewModel,
    context: Context,
    activeSessionState: MutableState<String?>,
    application: AndCodeApplication,
    schedulesState: State<List<Schedule>>,
    runsState: State<List<ScheduleRun>>,
    pendingPromptState: MutableState<String?>,
) {
    // A missing arguments bundle or missing key falls back to an empty string, so decode always
    // receives a non-null value, and the lookup below decides whether the route can render.
    val scheduleId = RouteArguments.decode(backStackEntry.arguments?.getString("scheduleId") ?: "")
    // Reading schedulesState.value during composition makes this route recompose whenever the
    // schedule list changes. If two schedules share an id, the first one wins.
    val schedule = schedulesState.value.firstOrNull { it.id == scheduleId }
    if (schedule == null) {
        // No schedule matches the route argument
        val onMissing = remember(navController) { ScheduleMissingEffect(navController, null) }
        // Because the key is Unit, the effect starts once when this branch enters composition and
        // does not restart on later recompositions while the schedule stays missing.
        LaunchedEffect(Unit, onMissing)
    } else {
        // The runs are filtered again on every recomposition and keep the order they have in
        // runsState.
        val runs = runsState.value.filter { it.scheduleId == scheduleId }
        val onEdit = remember(editingScheduleState) { StateCallbacks(editingScheduleState, 4) }
        val onBack = remember(navController) { NavigateCallbacks(navController, 10) }
        val onOpenRun = remember(navController) { NavigateWithArgumentCallbacks(navController, 3) }
        val onRunNow = remember(scheduleViewModel, context) { ScheduleViewModelCallbacks(scheduleViewModel, context, 1) }
        // The schedule is a key, so an edited schedule produces a fresh callback object.
        // pendingPromptState is passed in but is not a key, so a new state instance alone does not
        // rebuild the object.
        val onOpenConversation = remember(activeSessionState, application, navController, schedule) {
            ScheduleConversationCallbacks(schedule, application, navController, activeSessionState, pendingPromptState, 4)
        }
        ScheduleDetailScreen(schedule, runs, onEdit, onBack, onOpenRun, onRunNow, onOpenConversation)
    }
}
