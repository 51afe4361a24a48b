/*
 * The schedule-detail route's small callbacks: the effect that leaves when the schedule is gone, its back button,
 * and its run-now button.
 */
package app.chat2

import android.content.Context
import androidx.navigation.NavController
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import model.Schedule
import schedule.ScheduleViewModel

/** Leaves the schedule-detail route whose schedule no longer exists. */
class ScheduleMissingEffect(
    val navController: NavController,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        navController.popBackStack()
    }
}

/** A back button (kind 10: schedule detail). */
class NavigateCallbacks(
    val navController: NavController,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

/** Navigation with a schedule id: kind 3 opens the schedule editor on that schedule. */
typealias NavigateWithArgumentCallbacks = NavigationHandler

/** Runs a schedule now (kind 1): starts the execution service on it, as its alarm does. */
class ScheduleViewModelCallbacks(
    val viewModel: ScheduleViewModel,
    val context: Context,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(schedule: Any?) {
        context.startService(ScheduleExecutionService.runIntent(context, (schedule as Schedule).id))
    }
}
