/*
 * The preview's address bar: the URL being edited, submitted with the keyboard's Go action, and a
 * button that opens the target's address outside the app.
 */
package app.input

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import app.preview.UrlTarget

/**
 * The field shows `text` as the caller holds it, and each edit only goes to onTextChange, so the
 * caller must feed the new text back. Go submits that text. The ↗ button opens target.url instead,
 * so an unsubmitted edit is not what opens outside the app. Setting enabled to false disables both
 * the field and the button.
 */
@Composable
fun UrlField(
    target: UrlTarget,
    text: String,
    modifier: Modifier,
    loading: Boolean,
    enabled: Boolean,
    onTextChange: (Any?) -> Any?,
    onSubmit: (String?) -> Unit,
    onOpenExternally: (String?) -> Unit,
) {
    Column(modifier) {
        OutlinedTextField(
            value = text,
            onValueChange = { onTextChange(it) },
            enabled = enabled,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
            keyboardActions = KeyboardActions(onGo = { onSubmit(text) }),
            trailingIcon = { TextButton(onClick = { onOpenExternally(target.url) }, enabled = enabled) { Text("↗") } },
        )
        // The progress bar sits under the field only while loading.
        if (loading) LinearProgressIndicator()
    }
}
