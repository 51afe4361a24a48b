/*
 * What IdeaPicker (IdeaCatalog.kt) names beside its catalogue: the cards' shape, and the notice of
 * pending runtime directories with its dialog. No file of the app records a pending runtime
 * directory, so the count is 0 and the picker shows neither.
 */
package app.actions

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal val CardShape = RoundedCornerShape(12.dp)

@Composable
internal fun rememberPendingDirectoryCount(): Int = 0

@Composable
internal fun PendingDirectoryNotice(count: Int) {
    Text("$count")
}

@Composable
internal fun RuntimeDirectoryDialog(onDismiss: () -> Unit) {
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } })
}
