/*
 * A label and its value on one line; [valueColor] (a packed Compose colour, 0 for the theme's) tints
 * the value, and [onClick] makes the row tappable.
 */
package app.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun InfoRow(label: String, value: String, valueColor: Long = 0L, onClick: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)) {
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = if (valueColor != 0L) Color(valueColor.toULong()) else Color.Unspecified, style = MaterialTheme.typography.bodyMedium)
    }
}
