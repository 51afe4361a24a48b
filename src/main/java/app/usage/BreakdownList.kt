/*
 * Renders a titled list of usage shares, with one block per share. Each block holds a
 * caller-supplied label, the compact token count, an optional cost, a bar, and a line with the
 * chat and turn counts. The caller decides how each label looks through rowContent, for example
 * UsageLambda.shareBody.
 */
package app.usage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import app.chat.formatRupiah
import app.theme.AppFonts
import app.theme.Spacing

// Share list
@Composable
internal fun BreakdownList(
    title: String,
    items: List<UsageShare>,
    tint: Color,
    rowContent: @Composable (UsageShare) -> Unit,
) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
    )
    items.forEachIndexed { index, share ->
        Column(modifier = Modifier.padding(top = if (index == 0) Spacing.medium else Spacing.small)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A weight of 1 gives the label all leftover width, which pushes the count and the
                // cost to the row's right end.
                Box(modifier = Modifier.weight(1f)) {
                    rowContent(share)
                }
                Text(
                    text = formatCompactCount(share.totals.totalTokens),
                    fontFamily = AppFonts.mono,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A cost is shown only when the totals carry one, so a null cost leaves just the
                // token count.
                share.totals.cost?.let { cost ->
                    Text(
                        text = formatRupiah(cost),
                        modifier = Modifier.padding(start = Spacing.medium),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The bar is sized from the same total token count shown above it and drawn in the
            // list's tint.
            UsageBar(share.totals.totalTokens, items.maxOf { it.totals.totalTokens }, Modifier.padding(top = 4.dp), tint)
            // Both counts go through plural resources and are joined by a spaced middle dot,
            // giving one line such as the chat count, then the dot, then the turn count.
            Text(
                text = listOf(
                    pluralStringResource(R.plurals.usage_chats, share.chats, share.chats),
                    pluralStringResource(R.plurals.usage_turns, share.totals.turns, share.totals.turns),
                ).joinToString(" \u00B7 "),
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
