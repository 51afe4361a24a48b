package schedule

/** The schedule repository under the name the schedule-detail route takes it by. */
typealias ScheduleViewModel = scheduling.ScheduleRepository
