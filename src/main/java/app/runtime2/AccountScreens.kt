/*
 * Small pieces of the account screens that the Java callbacks re-run or call (AccountScreensKt):
 * an amount line, a download's progress, a count label with its action, the privacy-policy icon of
 * the settings screen, and the Boolean-state setter the toggle actions write through.
 */
package app.runtime2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.chat.formatFileSize
import app.chat.formatRupiah
import app.inbox.DocumentScreen

/** The icon of the settings screen's terms and privacy-policy entry. */
val policyIcon: ImageVector get() = Icons.Outlined.Policy

/** The same setter as DocumentScreen.setBooleanState, under the name the toggle actions call. */
fun writeFlagState(state: MutableState<Boolean>, value: Boolean) = DocumentScreen.setBooleanState(state, value)

/** An amount as the account screens show it (DoubleValueSetter re-runs it). */
@Composable
fun showFormattedValue(value: Double) {
    Text(formatRupiah(value), style = MaterialTheme.typography.bodyMedium)
}

/** Bytes downloaded of the total, as a bar and "done / total" (LongRangeSetter re-runs it); an unknown total shows a running bar. */
@Composable
fun DownloadProgress(downloaded: Long, total: Long) {
    Column(Modifier.fillMaxWidth()) {
        if (total > 0L) {
            LinearProgressIndicator(progress = { (downloaded.toFloat() / total).coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
            Text(formatFileSize(downloaded) + " / " + formatFileSize(total), style = MaterialTheme.typography.labelSmall)
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            Text(formatFileSize(downloaded), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** The count as a button that runs [action] while [enabled]. */
@Composable
fun CountLabel(count: Int, action: () -> Unit, enabled: Boolean) {
    TextButton(onClick = action, enabled = enabled) { Text(count.toString()) }
}

/**
 * CountLabel in the argument order ScreenSetter re-runs it with (the changed flags before the
 * composer): it runs CountLabel's composable body on that composer.
 */
fun showCountLabel(count: Int, changed: Int, action: () -> Unit, composer: Composer, enabled: Boolean) {
    val content: @Composable () -> Unit = { CountLabel(count, action, enabled) }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit).invoke(composer, changed)
}
