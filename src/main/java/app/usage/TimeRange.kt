/*
 * The usage screen's period presets. days is the number of days a preset covers, today included;
 * ALL has none, so the report keeps every turn (see UsageStateBuilder).
 */
package app.usage

enum class TimeRange(val days: Int?) {
    WEEK(7),
    MONTH(30),
    ALL(null),
}
