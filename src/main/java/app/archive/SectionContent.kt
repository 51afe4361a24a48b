/*
 * Draws one of several small archive section pieces chosen by kind, with compact changing the
 * text, icon or color within each piece. content has a different type for each kind: a list,
 * SectionDetails, a nullable Int, a ProjectItem or an ImageVector. The caller must therefore pair
 * kind and content correctly, or the cast fails with ClassCastException.
 */
package app.archive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.icons.AppIcons
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import app.project.ProjectItem
import app.shared.AppSupport
import app.sessions.SectionDetails

@Composable
fun SectionContent(
    kind: Int,
    compact: Boolean,
    content: Any?
) {
    when (kind) {
        0 -> {
            val text = if (compact) {
                // Compact mode shows the list's size in a formatted string. Full mode shows a
                // fixed string and never reads content.
                stringResource(2131755611, (content as List<*>).size)
            } else {
                stringResource(2131755176)
            }
            Text(text)
        }
        1 -> Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            val details = content as SectionDetails
            // The heading appears only in compact mode and uses label, falling back to name when
            // label is null.
            if (compact) {
                Text(
                    details.label ?: details.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            val primary = details.primaryDetail
            // Each detail line is drawn only when its value is non-null, with its own string
            // resource as the caption.
            if (primary != null) {
                AppSupport.LabeledValueRow(stringResource(2131756126), primary)
            }
            val secondary = details.secondaryDetail
            if (secondary != null) {
                AppSupport.LabeledValueRow(stringResource(2131756127), secondary)
            }
        }
        2 -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(stringResource(if (compact) 2131755687 else 2131755685))
            // The count is nullable, and the count line is left out when content is null.
            val count = content as Int?
            if (count != null) {
                Text(
                    stringResource(2131755682, count),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
        3 -> Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Compact mode picks a different icon and the primary tint. Otherwise the
            // unselected-workspace icon is drawn in onSurfaceVariant.
            val icon = if (compact) Icons.Filled.Folder else AppIcons.unselectedWorkspace()
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (compact) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            )
            // maxLines = 1 stops a long project name from wrapping onto more lines.
            Text(
                (content as ProjectItem).name,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge
            )
        }
        else -> {
            // Any kind outside 0 to 3 draws content as an icon, tinted with the error color when
            // compact.
            val tint = if (compact) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            Icon(
                content as ImageVector,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = tint
            )
        }
    }
}
