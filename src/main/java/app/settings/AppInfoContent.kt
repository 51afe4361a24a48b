/*
 * Renders a version string and a build-type string in one of six Compose layouts chosen by
 * variant. The instance is invoked like a function inside a composable, so construction fixes both
 * texts and the layout, and the no-argument constructor picks variant 0 with fixed sample values.
 * Variants 0 to 2 are titled columns of two info rows, 3 is two settings rows split by a divider,
 * 4 is a labelled row ending in an icon, and any other number shows the two texts in error and
 * muted colors.
 */
package app.settings

import com.dalvaro.andcode.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.chat.SectionHeader
import app.chat.SettingsDivider
import app.chat.SettingsRow
import app.shared.InfoRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.outlined.Info

/**
 * Any variant outside 0 to 4, negatives included, falls to the else branch.
 */
class AppInfoContent(val version: String, val buildType: String, val variant: Int) {

    constructor() : this("1.0.4", "release", 0)

    @Composable
    operator fun invoke() {
        // Each variant renders a different block from the same pair of texts.
        when (variant) {
            // Variants 0 to 2 share one shape and differ only in the string resources used for the
            // header and the two row labels.
            0 -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionHeader(stringResource(R.string.about_dialog_power_compat_entry_title))
                InfoRow(stringResource(R.string.about_version_format), version, 0L, null)
                InfoRow(stringResource(R.string.about_build_type_format), buildType, 0L, null)
            }
            1 -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionHeader(stringResource(R.string.about_dialog_security_verifier_entry_title))
                InfoRow(stringResource(R.string.about_dialog_version_supported), version, 0L, null)
                InfoRow(stringResource(R.string.about_dialog_build_jdk), buildType, 0L, null)
            }
            2 -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionHeader(stringResource(R.string.about_dialog_update_checker_entry_title))
                InfoRow(stringResource(R.string.about_dialog_version_latest), version, 0L, null)
                InfoRow(stringResource(R.string.about_dialog_build_kotlin), buildType, 0L, null)
            }
            3 -> {
                // Variant 3 and the else branch emit siblings with no wrapping container, so their
                // arrangement comes from the layout the caller places this in.
                SettingsRow(Icons.Outlined.Info, stringResource(R.string.about_dialog_learn_more), version, onClick = {})
                SettingsDivider()
                SettingsRow(Icons.Outlined.Info, stringResource(R.string.settings_auto_report_url), buildType, onClick = {})
            }
            4 -> Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the text column all width left over after the icon, which keeps
                // the icon at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.provider_auth_open_github_auth),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(version, style = MaterialTheme.typography.bodyLarge)
                    // A blank build type, such as an empty string, leaves out the third line
                    // instead of drawing empty text.
                    buildType.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Icon(
                    Icons.AutoMirrored.Filled.OpenInNew,
                    contentDescription = stringResource(R.string.provider_auth_open_github_auth),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            else -> {
                Text(version, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Medium)
                Text(buildType, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
