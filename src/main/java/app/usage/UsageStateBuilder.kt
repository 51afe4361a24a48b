/*
 * Builds a usage report from the chats' turns inside the UI state's range, with "today" taken from
 * the clock in the system time zone. One pass over the kept turns feeds the grand total, per-day
 * totals, per-model and per-agent groups and per-chat rows. Afterwards the days become a gap-free
 * series ending today.
 */
package app.usage

import app.session.ChatUsage
import app.session.TurnUsage
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Aggregates the chats' turns within the selected range into a usage report.
 */
internal class UsageStateBuilder(
    private val chats: List<ChatUsage>,
    private val uiState: UsageUiState,
    private val clock: () -> Long,
) {
    fun build(): UsageReport {
        val range = uiState.range
        val now = clock()
        val zone = ZoneId.systemDefault()
        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        // A preset of N days starts N-1 days back, so 7 covers today plus six earlier days; a
        // range without days leaves start null and keeps every turn.
        val start = range.days?.let { today.minusDays((it - 1).toLong()) }

        var total = UsageTotals()
        val daily = HashMap<LocalDate, UsageTotals>()
        val models = HashMap<String, GroupedUsage>()
        val agents = HashMap<String, GroupedUsage>()
        val threads = mutableListOf<ChatUsageRow>()
        for (chat in chats) {
            val label = "${chat.ref.runtimeId}/${chat.ref.session.id}"
            var threadTotal = UsageTotals()
            val turns = chat.turns
                .filter { start == null || dayFor(zone, today, it).isBefore(start).not() }
            var latest = 0L
            val chatDays = HashSet<LocalDate>()
            for (turn in turns) {
                total = total.addTurn(turn)
                threadTotal = threadTotal.addTurn(turn)
                latest = maxOf(latest, turn.time)
                val day = dayFor(zone, today, turn)
                daily[day] = (daily[day] ?: UsageTotals()).addTurn(turn)
                chatDays += day
                models.addGroupedEntry(group = turn.model, turn = turn, threadKey = label)
                agents.addGroupedEntry(group = chat.ref.agent?.name.orEmpty(), turn = turn, threadKey = label)
            }
            // Chats with no turns in range get no row but still count toward unreadable and
            // untracked.
            // Each day counts this chat once.
            chatDays.forEach { d -> daily[d]?.let { daily[d] = it.copy(chats = it.chats + 1) } }
            if (threadTotal.turns > 0) threads += ChatUsageRow(chat.ref, threadTotal, latest)
        }

        // Without a preset the axis starts at the first day with turns, but at most a year back.
        val firstTurnDay = daily.keys.minOrNull() ?: today
        // With no preset, a first turn 500 days back is clamped to 364 days before today, giving a
        // 365-entry series; with no turns the series is just today.
        val windowStart = start ?: maxOf(firstTurnDay, today.minusDays(364))
        val series = generateSequence(windowStart) { it.plusDays(1) }
            .takeWhile { !it.isAfter(today) }
            .map { DayUsage(it, daily[it] ?: UsageTotals()) }
            .toList()

        return UsageReport(
            totals = total,
            days = series,
            models = models.buildProjectSummaries(),
            agents = agents.buildProjectSummaries(),
            topChats = threads.sortedByDescending(ChatUsageRow::lastActive).take(10),
            activeChats = threads.size,
            unreadableChats = chats.count(ChatUsage::unreadable),
            untrackedChats = chats.count(ChatUsage::untracked),
            spanDays = range.days ?: ChronoUnit.DAYS.between(firstTurnDay, today).toInt() + 1,
        )
    }
}

/** Builds the report of [chats] over [range], counting days back from [epochMillis]. */
internal fun buildUsageReport(chats: List<ChatUsage>, range: TimeRange, epochMillis: Long): UsageReport =
    UsageStateBuilder(chats, UsageUiState(range, null, 0, 0)) { epochMillis }.build()

/** One model's or agent's running totals and the chats that used it. */
internal class GroupedUsage {
    var totals = UsageTotals()
    val chats = HashSet<String>()
}

/** The calendar day of [turn] in [zone]; a turn stamped after [today] (a clock ahead) counts as today. */
internal fun dayFor(zone: ZoneId, today: LocalDate, turn: TurnUsage): LocalDate =
    minOf(Instant.ofEpochMilli(turn.time).atZone(zone).toLocalDate(), today)

/** Adds [turn] to the totals of [group], counting the chat [threadKey] once. */
internal fun HashMap<String, GroupedUsage>.addGroupedEntry(group: String, turn: TurnUsage, threadKey: String) {
    val entry = getOrPut(group, ::GroupedUsage)
    entry.totals = entry.totals.addTurn(turn)
    entry.chats += threadKey
}

/** The groups as shares, the most tokens first. */
internal fun Map<String, GroupedUsage>.buildProjectSummaries(): List<UsageShare> =
    map { (key, group) -> UsageShare(key, group.totals, group.chats.size) }
        .sortedByDescending { it.totals.totalTokens }
