/*
 * Shows a titled breakdown of used, free and total storage in a column spaced 8dp apart. Each size
 * is printed as the raw number with an "MB" suffix, so callers must pass megabytes; for example,
 * 512 shows as "512MB".
 */
package app.settings

import com.dalvaro.andcode.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.StyledText
import app.usage.LabeledTextRow

@Composable private fun StorageSizesContent(usedSize: Long, freeSize: Long, totalSize: Long) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        StyledText(stringResource(R.string.settings_size_breakdown))
        LabeledTextRow(stringResource(R.string.settings_size_used), "${usedSize}MB", fontSizePx = 0, modifier = null)
        LabeledTextRow(stringResource(R.string.settings_size_free), "${freeSize}MB", fontSizePx = 0, modifier = null)
        LabeledTextRow(stringResource(R.string.settings_size_total), "${totalSize}MB", fontSizePx = 0, modifier = null)
    }
}
