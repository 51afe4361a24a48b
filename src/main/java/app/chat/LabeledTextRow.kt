/*
 * Draws one row with a 20 dp icon on the left and a title, plus an optional subtitle, stacked to
 * its right. The highlighted flag and alpha together set how the text looks. Highlighting makes
 * the title medium weight and the subtitle the primary color. Alpha fades the title and the
 * unhighlighted subtitle.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun LabeledTextRow(
    icon: ImageVector,
    iconTint: Color,
    highlighted: Boolean,
    alpha: Float,
    title: String,
    subtitle: String?,
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = iconTint)
        // The weight gives the text column all the width left after the icon and the 12 dp gap, so
        // long text is cut with an ellipsis instead of widening the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                fontWeight = if (highlighted) FontWeight.Medium else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A null, empty or whitespace-only subtitle skips both the spacer and the text; for
            // example, " " shows only the title.
            if (subtitle != null && !subtitle.isBlank()) {
                Spacer(Modifier.size(2.dp))
                Text(
                    subtitle,
                    color = if (highlighted) {
                        // A highlighted subtitle ignores alpha: with alpha 0.5 it stays fully
                        // opaque primary, while an unhighlighted one becomes onSurfaceVariant at
                        // half opacity.
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha)
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
