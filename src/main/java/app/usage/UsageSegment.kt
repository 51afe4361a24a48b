/*
 * The kinds of tokens a day's bar is stacked from, bottom up, each reading its amount from a day's
 * totals.
 */
package app.usage

enum class UsageSegment(private val read: (UsageTotals) -> Long) {
    INPUT(UsageTotals::input),
    OUTPUT(UsageTotals::output),
    REASONING(UsageTotals::reasoning),
    CACHE_READ(UsageTotals::cacheRead),
    CACHE_WRITE(UsageTotals::cacheWrite);

    fun amount(totals: UsageTotals): Long = read(totals)
}
