package app.usage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity

/**
 * One label and its value on a full-width row, the value at the end. A [fontSizePx] of 0 keeps the
 * current text size; [modifier] null means none.
 */
@Composable
fun LabeledTextRow(label: String, value: String, fontSizePx: Int = 0, modifier: Modifier? = null) {
    val style = if (fontSizePx > 0) {
        LocalTextStyle.current.copy(fontSize = with(LocalDensity.current) { fontSizePx.toSp() })
    } else {
        LocalTextStyle.current
    }
    Row((modifier ?: Modifier).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = style, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = style)
    }
}

/** The byte count in GB from 1 GB up, else in MB (app.chat's formatter). */
fun formatSizeGbOrMb(bytes: Long): String = app.chat.formatSizeGbOrMb(bytes)
