package model

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** The JSON form in which the schedule store keeps its schedules and runs; a value that doesn't decode reads as none. */
object ScheduleCodec {
    val json = Json { ignoreUnknownKeys = true }

    fun decodeSchedules(raw: String): List<ScheduleSpec> =
        runCatching { json.decodeFromString(ListSerializer(ScheduleSpec.serializer()), raw) }.getOrDefault(emptyList())

    fun decodeRuns(raw: String): List<ScheduleRun> =
        runCatching { json.decodeFromString(ListSerializer(ScheduleRun.serializer()), raw) }.getOrDefault(emptyList())
}
