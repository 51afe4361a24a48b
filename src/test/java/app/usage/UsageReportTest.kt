/*
 * Checks buildUsageReport, which folds the per-turn token and cost records of several chats into
 * totals and into per-day, per-model and per-agent breakdowns. The time range ends at a fixed now.
 * chat and turn build the inputs, and every turn gives 10 output tokens, so the expected sums can
 * be worked out by hand.
 */
package app.usage

import app.agent.Agent
import app.session.ChatUsage
import app.session.RuntimeSessionRef
import app.session.TurnUsage
import com.dalvaro.andcode.core.api.OpenCodeSession
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class UsageReportTest {
    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.of(2026, 3, 15)
    /**
     * now is noon of a fixed day in the system zone. Whole-day steps back in milliseconds
     * therefore stay on the intended calendar days, even across a one-hour daylight saving shift.
     */
    private val now = today.atTime(12, 0).atZone(zone).toInstant().toEpochMilli()

    /**
     * 86,400,000 ms is one 24-hour day.
     */
    private fun daysAgo(days: Long) = now - days * 86_400_000L

    private fun chat(id: String, agent: Agent?, vararg turns: TurnUsage, unreadable: Boolean = false) =
        ChatUsage(RuntimeSessionRef("local", agent, OpenCodeSession(id)), turns.toList(), unreadable = unreadable)

    /**
     * Each turn has the given input, 10 output tokens, zeros for the remaining counts, and an
     * optional cost.
     */
    private fun turn(at: Long, model: String, input: Long, cost: Double?) = TurnUsage(at, model, input, 10, 0, 0, 0, cost)

    @Test
    fun reportSumsSessionsTokensAndCostByDayModelAndAgentWithinTheRange() {
        val chats = listOf(
            chat("a", Agent.OPEN_CODE, turn(daysAgo(0), "anthropic/sonnet", 100, 0.5), turn(daysAgo(2), "openai/gpt", 40, null)),
            chat("b", Agent.CLAUDE_CODE, turn(daysAgo(2), "anthropic/sonnet", 200, 1.0), turn(daysAgo(20), "anthropic/sonnet", 999, 9.0)),
            chat("c", null, unreadable = true),
        )

        val report = buildUsageReport(chats, TimeRange.WEEK, now)

        // The turn 20 days back lies outside the week.
        assertEquals(UsageTotals(input = 340, output = 30, cost = 1.5, turns = 3), report.totals)
        // The week is seven calendar days ending today, oldest first.
        assertEquals(7, report.days.size)
        assertEquals(today.minusDays(6), report.days.first().date)
        assertEquals(today, report.days.last().date)
        // Today holds only chat a's first turn: 100 in + 10 out = 110.
        assertEquals(110L, report.days.last().totals.totalTokens)
        // Index 4 is two days back: a's 40 + 10 and b's 200 + 10 make 260.
        assertEquals(260L, report.days[4].totals.totalTokens)
        // Chats with a turn that day, each counted once: a and b two days back, a alone today.
        assertEquals(listOf(0, 0, 0, 0, 2, 0, 1), report.days.map { it.totals.chats })
        // b's sonnet turn from twenty days back is dropped. b still counts once for sonnet through
        // its turn two days back.
        assertEquals(listOf("anthropic/sonnet" to 2, "openai/gpt" to 1), report.models.map { it.key to it.chats })
        assertEquals(listOf("CLAUDE_CODE", "OPEN_CODE"), report.agents.map { it.key })
        assertEquals(listOf("local/a", "local/b"), report.topChats.map { "${it.ref.runtimeId}/${it.ref.session.id}" })
        assertEquals(2, report.activeChats)
        // c has no turns and is marked unreadable, so it counts here and nowhere else.
        assertEquals(1, report.unreadableChats)
        assertEquals(7, report.spanDays)
    }

    @Test
    fun allTimeStartsAtTheFirstTurnAtMostAYearBackAndCountsAFutureTurnAsToday() {
        // One turn three days back and one a day in the future.
        val recent = buildUsageReport(listOf(chat("a", null, turn(daysAgo(3), "m", 1, null), turn(now + 86_400_000L, "m", 1, null))), TimeRange.ALL, now)
        assertEquals(today.minusDays(3), recent.days.first().date)
        // Each turn gives 1 + 10 = 11 tokens. The future turn lands on today, so the first and
        // last days together hold 22.
        assertEquals(2L * 11, recent.days.last().totals.totalTokens + recent.days.first().totals.totalTokens)
        // The span runs from three days back to today inclusive: 4 days.
        assertEquals(4, recent.spanDays)

        val old = buildUsageReport(listOf(chat("a", null, turn(daysAgo(500), "m", 1, null))), TimeRange.ALL, now)
        // A turn 500 days back pulls the start back only 365 days. The turn itself falls outside
        // the range, so every day sums to 0.
        assertEquals(365, old.days.size)
        assertEquals(0L, old.days.sumOf { it.totals.totalTokens })

        val empty = buildUsageReport(emptyList(), TimeRange.ALL, now)
        // With no turns at all, the report still holds one day: today.
        assertEquals(listOf(today), empty.days.map { it.date })
    }
}
