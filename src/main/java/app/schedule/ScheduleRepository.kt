package app.schedule

/** The navigation graph's name for the schedule repository. */
typealias ScheduleRepository = scheduling.ScheduleRepository
