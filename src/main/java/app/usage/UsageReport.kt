/*
 * Carries one built usage report: totals, a daily series, model and agent shares, top chats, chat
 * counts and the span in days.
 */
package app.usage

data class UsageReport(
    val totals: UsageTotals,
    val days: List<DayUsage>,
    val models: List<UsageShare>,
    val agents: List<UsageShare>,
    val topChats: List<ChatUsageRow>,
    val activeChats: Int,
    val unreadableChats: Int,
    val untrackedChats: Int,
    val spanDays: Int,
)
