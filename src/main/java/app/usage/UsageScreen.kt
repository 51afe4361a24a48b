/*
 * The usage route: the period choice, the scan's progress, the token totals of the period and its
 * most used chats; a chat row opens that chat. Called from lowered route code with its composer.
 */
package app.usage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.MaterialTheme
import java.time.format.DateTimeFormatter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import app.theme.SpacingDefaults
import com.dalvaro.andcode.R

/**
 * Holds the route's entry point and its body; render hands Content to composeCall with the
 * caller's composer and changed flags, so code that passes those Compose parameters itself can
 * draw the screen.
 */
object UsageScreen {
    /**
     * onRangeChange arrives with erased types and is cast to a function taking a TimeRange, the
     * only kind of value Content ever passes it.
     */
    @Suppress("UNCHECKED_CAST")
    fun render(
        state: UsageState,
        onRangeChange: Function1<*, *>,
        onReload: () -> Any?,
        onNavigate: (Any?) -> Any?,
        onBack: () -> Any?,
        composer: Composer,
        changed: Int,
    ) = composeCall(composer, changed) { Content(state, onRangeChange as (TimeRange) -> Any?, onReload, onNavigate, onBack) }

    @Composable
    fun Content(
        state: UsageState,
        onRangeChange: (TimeRange) -> Any?,
        onReload: () -> Any?,
        onNavigate: (Any?) -> Any?,
        onBack: () -> Any?,
    ) {
        // Read once so the loading, empty and report branches below all test the same value; null
        // means no report has been built yet.
        val report = state.report
        LazyColumn(Modifier.fillMaxSize().padding(SpacingDefaults.medium), verticalArrangement = Arrangement.spacedBy(SpacingDefaults.itemGap)) {
            item {
                Row {
                    TextButton(onClick = { onBack() }) { Text(stringResource(R.string.back)) }
                    TextButton(onClick = { onReload() }) { Text(stringResource(R.string.workspaces_refresh)) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(SpacingDefaults.small)) {
                    // One chip per preset, in declaration order (WEEK, MONTH, ALL); WEEK shows its
                    // 7 days in the days label, while ALL, whose days is null, falls to the
                    // all-time label.
                    TimeRange.entries.forEach { range ->
                        FilterChip(
                            selected = range == state.range,
                            onClick = { onRangeChange(range) },
                            label = { Text(range.days?.let { stringResource(R.string.usage_range_days, it) } ?: stringResource(R.string.usage_range_all)) },
                        )
                    }
                }
            }
            // This card sits outside the report branches, so it shows while loading as well as
            // after.
            item { UsageCardContent(state) }
            when {
                // The when has no else: a report with turns adds neither item, and a report with
                // zero turns still gets its rows below the placeholder.
                report == null -> item(content = UsageLambda.loadingItem)
                report.totals.turns == 0 -> item(content = UsageLambda.placeholderItem)
            }
            // The items index starts at 0, so adding 1 numbers the six rows 1 to 6 for
            // UsageLazyItems.
            if (report != null) {
                // The report's rows: chats, agents, models, token totals, then the agent and model shares.
                items(6) { UsageLazyItems(report, it + 1) }
                // With no days the chart item is skipped entirely, leaving the rows and the top
                // chats.
                if (report.days.isNotEmpty()) {
                    item {
                        // The daily bars, stacked by token kind, with the tapped day's summary above them; the
                        // selected day's slot is shaded and an empty day gets a marker.
                        val selected = remember { mutableStateOf<Int?>(null) }
                        val scheme = MaterialTheme.colorScheme
                        // The five colours match UsageSegment's five entries by position: INPUT
                        // gets primary and CACHE_WRITE gets secondaryContainer; reading the scheme
                        // here makes the bars follow the current theme.
                        val colors = arrayListOf(scheme.primary, scheme.secondary, scheme.tertiary, scheme.primaryContainer, scheme.secondaryContainer)
                        Column {
                            // The two shading colours go over as their packed value turned into a
                            // Long, and the right-to-left flag comes from the current layout
                            // direction.
                            UsageChartContent(
                                report, report.days, LocalLayoutDirection.current == LayoutDirection.Rtl, selected,
                                scheme.surfaceVariant.value.toLong(), scheme.outlineVariant.value.toLong(),
                                UsageSegment.entries, colors, DateTimeFormatter.ofPattern("EEE d MMM"), DateTimeFormatter.ofPattern("d MMM"),
                            )
                        }
                    }
                }
                // Runtime id and session id are joined with a slash, so equal session ids on two
                // runtimes still get different keys; LazyColumn needs each key to be unique.
                items(report.topChats, key = { it.ref.runtimeId + "/" + it.ref.session.id }) { row ->
                    Row(Modifier.fillMaxWidth().clickable { onNavigate(row) }.padding(vertical = SpacingDefaults.small)) {
                        // A blank title falls back to the untitled label, and weight(1f) pushes
                        // the count to the row's end.
                        Text(row.ref.session.title.ifBlank { stringResource(R.string.usage_untitled_chat) }, Modifier.weight(1f))
                        // The count here is the plain number from toString, not the compact form
                        // ReportRow shows.
                        Text(stringResource(R.string.usage_tokens, row.totals.totalTokens.toString()))
                    }
                }
            }
        }
    }
}
