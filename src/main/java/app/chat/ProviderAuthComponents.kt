/*
 * The settings cards' rows, called from lowered Java card bodies (History/RouterSettingsContent)
 * with the composer and the changed/default masks in the places those calls put them: a switch
 * row, a clickable row with an optional value line, and the gap between two rows.
 */
@file:JvmName("ProviderAuthComponentsKt")

package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.compose.composeCall

/**
 * A row with [icon], [title], an optional [subtitle] and a switch showing [checked]; a change goes
 * to [onCheckedChange]. Bit 16 of [defaults] leaves the subtitle out, bit 32 leaves [enabled] at true.
 */
fun SettingsToggleRow(
    changed: Int,
    defaults: Int,
    onCheckedChange: Function1<Boolean, Any?>,
    composer: Composer,
    title: String,
    subtitle: String?,
    icon: ImageVector?,
    checked: Boolean,
    enabled: Boolean,
) {
    val shownSubtitle = if (defaults and 16 != 0) null else subtitle
    val isEnabled = if (defaults and 32 != 0) true else enabled
    composeCall(composer, 0) {
        SettingsRow(icon, title, shownSubtitle, null, if (isEnabled) ({ onCheckedChange(!checked) }) else null) {
            Switch(checked = checked, onCheckedChange = { onCheckedChange(it) }, enabled = isEnabled)
        }
    }
}

/**
 * A clickable row with [icon], [title], an optional [subtitle] line and an optional [trailing]
 * value at its end; bits 4 and 8 of [defaults] leave those two out.
 */
fun SettingsItem(
    icon: ImageVector?,
    title: String,
    subtitle: String?,
    trailing: String?,
    onClick: Function0<Any?>,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    val shownSubtitle = if (defaults and 4 != 0) null else subtitle
    val shownTrailing = if (defaults and 8 != 0) null else trailing
    composeCall(composer, 0) { SettingsRow(icon, title, shownSubtitle, shownTrailing, { onClick() }) {} }
}

/** The gap between two rows of a card. */
fun SettingsSpacer(changed: Int, composer: Composer) {
    composeCall(composer, 0) { Spacer(Modifier.height(4.dp)) }
}

@Composable
private fun SettingsRow(
    icon: ImageVector?,
    title: String,
    subtitle: String?,
    trailing: String?,
    onClick: (() -> Unit)?,
    end: @Composable () -> Unit,
) {
    val base = Modifier.fillMaxWidth()
    Row(
        (if (onClick != null) base.clickable(onClick = onClick) else base).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 16.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (trailing != null) Text(trailing, style = MaterialTheme.typography.bodyMedium)
        end()
    }
}
