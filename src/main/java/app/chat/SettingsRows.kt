/*
 * Rows of the settings and about lists: a section title, a divider, and a tappable row with an
 * icon, a title and its current value.
 */
package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Only top padding is applied, so any gap below the title comes from the row that follows it.
 */
@Composable
fun SectionHeader(title: String) {
    Text(title, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
}

@Composable
fun SettingsDivider() {
    // The 16 dp horizontal inset matches the rows' horizontal padding, so the rule lines up with
    // their content.
    HorizontalDivider(Modifier.padding(horizontal = 16.dp))
}

@Composable
fun SettingsRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // Because clickable comes before padding in the modifier chain, the padding is part of the tap
    // target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so the texts alone describe the row.
        Icon(icon, contentDescription = null, Modifier.padding(end = 16.dp))
        // The weight gives the text column all the width left after the icon.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            // The subtitle is not optional and is drawn even when the string is empty.
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
