/* A titled message with an OK button (the chat scaffold's server status dialog), called the lowered way (composer last). */
package app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.compose.composeCall

object MessageDialogKt {
    @Suppress("UNUSED_PARAMETER")
    fun MessageDialog(onDismiss: () -> Any?, title: String, message: String, composer: Composer, changed: Int) {
        composeCall(composer, 0) {
            AlertDialog(
                onDismissRequest = { onDismiss() },
                confirmButton = { TextButton(onClick = { onDismiss() }) { Text(stringResource(android.R.string.ok)) } },
                title = { Text(title) },
                text = { Text(message) },
            )
        }
    }
}
