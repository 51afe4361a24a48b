/*
 * The rows of the settings lists built as lazy items (SettingsListContent, the about list of
 * app.actions.ActionDispatcher kind 6): the app's name on top, a state line, a detail row with its
 * action, and a closing note.
 */
package app.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import kotlinx.coroutines.CoroutineScope

/** The app's name; a tap hands it to [onItemClick] when there is one. */
@Composable
fun SettingsHeader(onItemClick: ((Any?) -> Any?)? = null) {
    val name = stringResource(R.string.app_name)
    Text(
        name,
        Modifier.fillMaxWidth().then(if (onItemClick != null) Modifier.clickable { onItemClick(name) } else Modifier).padding(vertical = 16.dp),
        style = MaterialTheme.typography.headlineSmall,
    )
}

/** The list's current value, when it holds text. */
@Composable
fun SettingsStateSection(holder: MutableState<*>) {
    (holder.value as? CharSequence)?.let { Text(it.toString(), style = MaterialTheme.typography.bodyMedium) }
}

/** [label] and [detail]; a tap runs [onAction] with the detail. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun SettingsDetailSection(
    label: String,
    onAction: (String) -> Unit,
    holder: MutableState<*>,
    coroutineScope: CoroutineScope,
    detail: String,
    snackbarHostState: SnackbarHostState,
) {
    Column(Modifier.fillMaxWidth().clickable { onAction(detail) }.padding(vertical = 8.dp)) {
        Text(label, style = MaterialTheme.typography.bodyLarge)
        Text(detail, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun SettingsFooter(text: String = "") {
    if (text.isNotEmpty()) Text(text, Modifier.padding(vertical = 16.dp), style = MaterialTheme.typography.labelSmall)
}
