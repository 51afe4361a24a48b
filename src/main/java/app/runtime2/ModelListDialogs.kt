/*
 * The chat's model dialogs: the picker over the chat's models and the provider's fetched list, and
 * the fetch status line shown under the chat screen.
 */
package app.runtime2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.ModelPickerActions
import app.chat.ModelPickerState
import app.compose.composeCall
import app.dispatch2.ModelListState
import app.dispatch2.ProjectActionsViewModel
import com.dalvaro.andcode.R

object ModelListDialogs {
    /** The store's fetch state: a failed fetch shows its error with a retry, an empty one says so. */
    @Suppress("UNUSED_PARAMETER")
    fun ModelListStatus(state: ModelListState, store: ProjectActionsViewModel, composer: Composer, changed: Int) {
        composeCall(composer, 0) {
            // The error is checked first, so after a failed fetch only the error row shows, even
            // when the model list is also empty.
            val error = state.error
            if (error != null) {
                Row(Modifier.padding(8.dp)) {
                    Text(stringResource(R.string.provider_custom_fetch_failed) + " " + error, Modifier.weight(1f))
                    // Retry fetches again for the providerId held in the state.
                    TextButton(onClick = { store.fetchModels(state.providerId) }) { Text("Retry") }
                }
            } else if (state.models?.isEmpty() == true && !state.loading) {
                // The empty notice needs a non-null, empty list and no fetch running: a null list
                // (nothing fetched yet) or a fetch in progress shows nothing.
                Text(stringResource(R.string.provider_custom_fetch_empty), Modifier.padding(8.dp))
            }
        }
    }

    /**
     * Lists the chat's models, the backend's [offered] ones and the fetched models of [provider] (each as
     * "provider/model", filtered by the search); a tap chooses one.
     */
    @Composable
    fun ModelPickerDialog(
        state: ModelPickerState, offered: List<String>, provider: String?, actions: ModelPickerActions,
        onChoose: (Any?) -> Any?, onClose: () -> Any?, onPreview: ((String) -> Unit)? = null,
    ) {
        // The search text is remembered across recompositions and starts blank each time the
        // dialog enters composition.
        var query by remember { mutableStateOf("") }
        // Fetched models get the provider as a prefix: provider "p" with model "m1" gives "p/m1".
        // With a null provider, the model's bare text is kept.
        val listed = state.listedModels.map { model -> provider?.let { "$it/$model" } ?: model.toString() }
        // The chat's models come first, then the offered ones, then the fetched ones. distinct
        // keeps each string at its first place. The search is a case-insensitive substring match,
        // and a blank query keeps every entry.
        val models = (state.models.map { it.toString() } + offered + listed).distinct()
            .filter { query.isBlank() || it.contains(query, ignoreCase = true) }
        AlertDialog(
            onDismissRequest = { onClose() },
            title = { Text(stringResource(R.string.settings_model)) },
            text = {
                Column {
                    // Each edit filters the list here and is also handed to actions.onSearch.
                    TextField(value = query, onValueChange = { query = it; actions.onSearch(it) }, singleLine = true)
                    if (state.isLoading) Text(stringResource(R.string.modelsApkdebug))
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        // A row is marked when it equals the selected model or when its text after
                        // the first '/' does, so "p/m1" is marked for a selection of "m1".
                        items(models) { model ->
                            val marker = if (model == state.selectedModel || model.substringAfter('/') == state.selectedModel) "• " else ""
                            Row(Modifier.testTag("chat-model-row"), verticalAlignment = Alignment.CenterVertically) {
                                // A tap passes the full listed string to actions.onSelect and then
                                // onChoose, and only then closes the dialog.
                                Text(marker + model, Modifier.weight(1f).clickable { actions.onSelect(model); onChoose(model); onClose() }.padding(8.dp))
                                // A model's details (its preview) replace the list until its Back.
                                if (onPreview != null) TextButton(onClick = { onPreview(model) }) { Text("ⓘ") }
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { actions.onFetch() }) { Text("Refresh") } },
            dismissButton = {
                Row {
                    TextButton(onClick = { actions.onOpenSettings() }) { Text("Settings") }
                    TextButton(onClick = { onClose() }) { Text("Close") }
                }
            },
        )
    }
}
