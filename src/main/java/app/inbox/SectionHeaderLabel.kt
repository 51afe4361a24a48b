/*
 * The heading of one inbox section: its name and how many entries it holds, both in the section's
 * tint (approvals warning, running accent, finished muted).
 */
package app.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun SectionHeaderLabel(label: String, count: Int, tint: Color) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = tint, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelLarge)
        Text(count.toString(), color = tint, style = MaterialTheme.typography.labelMedium)
    }
}
