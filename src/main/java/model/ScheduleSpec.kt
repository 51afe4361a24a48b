package model

import kotlinx.serialization.Serializable

/**
 * One schedule: the prompt that the scheduled-session service sends, in a new session of the
 * runtime [runtimeId] (in [directory] when set), with the agent and model it names. [alwaysAllow]
 * answers the run's permission requests once by itself; [notify] posts them and the questions
 * as notifications instead. A run that shows no activity for [idleTimeoutMinutes] fails, and a
 * failed run is tried again up to [retries] times. A schedule with a [timeOfDay] ("HH:mm", device time)
 * starts by itself at that time on its [daysOfWeek] (ISO numbers, 1 = Monday; none means every day).
 */
@Serializable
data class ScheduleSpec(
    val id: String,
    val name: String,
    val prompt: String,
    val runtimeId: String,
    val directory: String? = null,
    val agent: String? = null,
    val providerId: String? = null,
    val modelId: String? = null,
    val alwaysAllow: Boolean = false,
    val notify: Boolean = true,
    val retries: Int = 0,
    val idleTimeoutMinutes: Int = 30,
    val isEnabled: Boolean = true,
    val lastUpdatedAt: Long = 0L,
    val timeOfDay: String? = null,
    val daysOfWeek: Set<Int> = emptySet(),
) {
    fun name(): String = name
}

/** A schedule under the name the schedule screens use. */
typealias Schedule = ScheduleSpec
