/*
 * Holds the usage totals counted for one calendar date, one slot in the daily chart.
 */
package app.usage

import java.time.LocalDate

data class DayUsage(val date: LocalDate, val totals: UsageTotals)
