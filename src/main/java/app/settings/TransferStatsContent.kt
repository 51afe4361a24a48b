/*
 * Shows transfer statistics as a titled column of two labelled rows spaced 8dp apart, each
 * formatted by formatSizeGbOrMb rather than as raw megabytes.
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
import app.usage.formatSizeGbOrMb

@Composable private fun TransferStatsContent(usedSize: Long, totalSize: Long) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        StyledText(stringResource(R.string.settings_connection_transfer))
        // The first row shows usedSize and the second shows totalSize. Both pass a zero font size
        // and no modifier.
        LabeledTextRow(stringResource(R.string.settings_transferred), formatSizeGbOrMb(usedSize), fontSizePx = 0, modifier = null)
        LabeledTextRow(stringResource(R.string.settings_size_total), formatSizeGbOrMb(totalSize), fontSizePx = 0, modifier = null)
    }
}
