/*
 * The usage report's rows as UsageLazyItems places them: the chat count, the agent and model
 * counts, the token totals, and the two share lists (agents first, with a badge per agent; then
 * models, by name), each share with its bar against the largest share of its list. Also the
 * loading and empty items and the bar itself.
 */
package app.usage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.formatRupiah
import app.chat.formatTokenCount
import com.dalvaro.andcode.R

/** Which of the report's share lists a ReadRow shows. */
enum class ShareCategory { PRIMARY, SECONDARY }

/** The agents' shares (the list with badges) and the models' shares. */
val UsageReport.primaryShares: List<UsageShare> get() = agents
val UsageReport.secondaryShares: List<UsageShare> get() = models

internal fun formatCompactCount(count: Long): String = formatTokenCount(count)

/** A share's name; the turns of chats without an agent are grouped under an empty key. */
@Composable
internal fun shareLabel(key: String): String = key.ifBlank { stringResource(R.string.usage_share_none) }

@Composable
internal fun ShareBadge(key: String) {
    Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(shareLabel(key), Modifier.padding(horizontal = 6.dp, vertical = 2.dp), style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
internal fun LazyItemScope.LoadingItem() {
    LinearProgressIndicator(Modifier.fillMaxWidth())
}

@Composable
internal fun LazyItemScope.PlaceholderItem() {
    Text(stringResource(R.string.usage_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** [value] as a share of [max], drawn as a filled track. */
@Composable
fun UsageBar(value: Long, max: Long, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.primary) {
    val fraction = if (max <= 0L) 0f else (value.toFloat() / max).coerceIn(0f, 1f)
    Box(modifier.fillMaxWidth().height(6.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(3.dp))) {
        Box(Modifier.fillMaxWidth(fraction).height(6.dp).background(color, RoundedCornerShape(3.dp)))
    }
}

@Composable
internal fun LazyItemScope.ChatRow(report: UsageReport) {
    Text(pluralStringResource(R.plurals.usage_chats, report.activeChats, report.activeChats), style = MaterialTheme.typography.titleSmall)
}

@Composable
internal fun LazyItemScope.AgentRow(report: UsageReport) {
    Text(pluralStringResource(R.plurals.usage_agents, report.agents.size, report.agents.size))
}

@Composable
internal fun LazyItemScope.ModelRow(report: UsageReport) {
    Text(pluralStringResource(R.plurals.usage_models, report.models.size, report.models.size))
}

@Composable
internal fun LazyItemScope.ReportRow(totals: UsageTotals) {
    Column {
        Text(stringResource(R.string.usage_tokens, formatTokenCount(totals.totalTokens)), style = MaterialTheme.typography.titleMedium)
        Text(
            listOfNotNull(
                stringResource(R.string.usage_tokens_breakdown, formatTokenCount(totals.input), formatTokenCount(totals.output),
                    formatTokenCount(totals.reasoning), formatTokenCount(totals.cacheRead + totals.cacheWrite)),
                totals.cost?.let { formatRupiah(it) },
                pluralStringResource(R.plurals.usage_turns, totals.turns, totals.turns),
            ).joinToString(" \u00B7 "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun LazyItemScope.ReadRow(title: String, shares: List<UsageShare>, totalTokens: Long, category: ShareCategory) {
    Column {
        BreakdownList(
            title,
            shares,
            if (category == ShareCategory.PRIMARY) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary,
            if (category == ShareCategory.PRIMARY) UsageLambda.shareTitle else UsageLambda.shareBody,
        )
    }
}
