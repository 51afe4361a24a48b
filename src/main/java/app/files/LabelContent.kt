/*
 * Renders a label in one of two layouts chosen by kind: a padded single line of medium label text,
 * or a width-capped scrolling column with a fixed heading above the label, which is set in the app
 * font and a muted color.
 */
package app.files

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import app.ui.theme.AppFonts
import app.ui.util.UiHelpers

internal class LabelContent(
    val label: String,
    val kind: Int,
) {
    @Composable
    operator fun invoke() {
        // Only kind 0 gets the plain line; every other value, negative ones included, falls to the
        // column.
        when (kind) {
            0 -> Text(
                text = label,
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                fontWeight = FontWeight.Normal,
                style = MaterialTheme.typography.labelMedium,
            )
            else -> Column(
                modifier = Modifier.widthIn(max = 320.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The heading text is looked up by resource id and does not depend on label.
                Text(UiHelpers.stringRes(2131755529), style = MaterialTheme.typography.bodyMedium)
                Text(
                    label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = AppFonts.fontFamily,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
