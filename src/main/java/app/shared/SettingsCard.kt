/*
 * Two building blocks for settings screens: a full-width rounded surface that lays its content out
 * in a padded column, and a dialog that edits a title in local state. The dialog hands back the
 * trimmed text, and only when it is not blank.
 */
package app.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The rounded card that holds a settings row or group. */
@Composable
fun SettingsCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // The caller's content runs in this column's scope, so it can use column-only modifiers
        // such as weight.
        Column(Modifier.padding(16.dp), content = content)
    }
}

/** Edits a session's title; a blank title can't be confirmed. */
@Composable
fun RenameSessionDialog(initialTitle: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Keyed on initialTitle, so a new initial title starts the edit over; otherwise the typed text
    // lives only in this state across recompositions.
    val title = remember(initialTitle) { mutableStateOf(initialTitle) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(title.value.trim()) }, enabled = title.value.isNotBlank()) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        text = { OutlinedTextField(value = title.value, onValueChange = { title.value = it }, singleLine = true) },
    )
}
