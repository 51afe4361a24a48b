/*
 * Draws one provider card as a column: a header row with a status glyph, the description, a status
 * badge and an authenticated icon; an optional second row with the title and an authenticated
 * label; and a detail section picked by the load state. Most choices hinge on whether status is a
 * SubmitEvent, which changes the glyph tint, wraps the description in a tinted pill and passes the
 * details on to SubmitEventDetails. An ErrorEvent adds a clipped message, and an IdleEvent adds
 * nothing.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * An extension on ColumnScope, so the card sits inside a caller's Column; accentColor only colours
 * the spinner and the SubmitEvent glyph.
 */
@Composable
internal fun ColumnScope.ProviderCard(
    title: String?,
    status: ProviderLoadState,
    isSelected: Boolean,
    showReleaseBadge: Boolean,
    accentColor: Color,
    description: String
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spinner needs both a selected card and a SubmitEvent; an unselected card in that
            // state still shows the icon, tinted with accentColor.
            if (isSelected && status is SubmitEvent) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = accentColor,
                    strokeWidth = 2.dp,
                )
            } else {
                // The icon gets a content description only when it is the highlighted one;
                // otherwise accessibility services treat it as decorative.
                Icon(
                    imageVector = if (showReleaseBadge) ProviderIcons.highlighted else ProviderIcons.provider,
                    contentDescription = if (showReleaseBadge) stringResource(2131756524) else null,
                    modifier = Modifier.size(16.dp),
                    tint = if (status is SubmitEvent) accentColor else MaterialTheme.colorScheme.primary,
                )
            }
            if (status is SubmitEvent) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                    contentColor = MaterialTheme.colorScheme.primary,
                ) {
                    Text(text = description)
                }
                // In the pill layout this spacer takes the free width and pushes the badge to the
                // end; in the other branch the description takes that width and is cut to one
                // ellipsized line.
                Spacer(modifier = Modifier.weight(1f))
            } else {
                Text(
                    text = description,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            StatusBadge(status.statusLabel())
            // This icon appears for any authenticated state, SubmitEvent included, even though the
            // second-row label is left out there.
            if (status.isAuthenticated()) {
                Icon(
                    imageVector = ProviderIcons.authenticated,
                    contentDescription = stringResource(2131755504),
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The second row is drawn only when it has content: a title, or the authenticated label
        // shown outside SubmitEvent. For example, an authenticated ErrorEvent with no title still
        // gets the row, with a spacer where the title would be.
        if (title != null || status !is SubmitEvent && status.isAuthenticated()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (title != null) {
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                } else {
                    // The spacer keeps the authenticated label at the end of the row when there is
                    // no title.
                    Spacer(modifier = Modifier.weight(1f))
                }
                if (status !is SubmitEvent && status.isAuthenticated()) {
                    Text(
                        text = stringResource(2131755504),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        when (status) {
            is IdleEvent -> {}
            is ErrorEvent -> {
                val summary = status.message
                // A null or blank error message draws nothing, so the card shows only its header.
                if (summary != null && !summary.isBlank()) {
                    // Clipping is remembered per message, so it runs again only when the message
                    // text changes; the drawn text is further limited to three lines, and its
                    // direction follows the message's own script.
                    val clipped = remember(summary) { toBoundedDisplayText(6, summary, false) }
                    Text(
                        text = clipped.text,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textDirection = TextDirection.Content,
                        ),
                    )
                }
            }
            is SubmitEvent -> {
                // The selection and badge flags are passed on unchanged.
                SubmitEventDetails(status, isSelected, showReleaseBadge)
            }
        }
    }
}
