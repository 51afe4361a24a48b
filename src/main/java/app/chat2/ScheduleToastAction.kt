/*
 * Cancels a running schedule through the execution service, using the alarm scheduler's context,
 * then shows a confirmation toast in the supplied context; every kind value takes these same two
 * steps.
 */
package app.chat2

import android.content.Context
import android.widget.Toast
import com.dalvaro.andcode.R
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import scheduling.ScheduleCoordinator

class ScheduleToastAction(
    val kind: Int,
    val scheduler: ScheduleCoordinator,
    val context: Context,
) : Function1<String, kotlin.Unit> {
    /** The form the schedules route builds it in. */
    constructor(scheduler: ScheduleCoordinator, context: Context, kind: Int) : this(kind, scheduler, context)

    override fun invoke(scheduleId: String) {
        when (kind) {
            0 -> {
                ScheduleExecutionService.cancelRunningSchedule(scheduler.alarmScheduler.context, scheduleId)
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, R.string.message_schedule_canceled, 0).show()
            }

            else -> {
                ScheduleExecutionService.cancelRunningSchedule(scheduler.alarmScheduler.context, scheduleId)
                Toast.makeText(context, R.string.message_schedule_canceled, 0).show()
            }
        }
    }
}
