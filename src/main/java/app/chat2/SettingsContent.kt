/*
 * Composes a clone source picker. When repository access exists, two filter chips switch the
 * shared source state between REPOS and URL. REPOS shows a search field and either a loading row
 * or a height-capped list built by RepoListContent; otherwise a URL field is shown. The error text
 * and the verification spinner appear below in both modes. All state arrives as MutableState
 * parameters and is changed by small handler objects chosen by an integer kind, so the caller owns
 * and observes every value.
 */
package app.chat2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.UrlChangeHandler
import kotlinx.coroutines.CoroutineScope
import app.workspace.StateActions
import app.workspace.ValueChangeHandler

/** Clone source picker: a searchable repository list or a URL field. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsContent(
    hasRepoAccess: Boolean,
    repoQuery: MutableState<String>,
    repos: List<Any?>,
    scope: CoroutineScope,
    onRepoClick: (Any?, Any?) -> Unit,
    onRepoPicked: (Any?) -> Unit,
    onDismiss: () -> Unit,
    clonePath: String,
    cloneUrl: MutableState<String>,
    source: MutableState<CloneSource>,
    reposLoading: MutableState<Boolean>,
    verifying: MutableState<Boolean>,
    errorText: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Without access, a notice replaces the chips. Because the branch below also requires
        // access, the URL field is shown even when source still holds REPOS.
        if (!hasRepoAccess) {
            Text(
                text = stringResource(2131756674),
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = source.value == CloneSource.REPOS,
                    onClick = remember(source) { StateActions(source, 21) },
                    label = CloneDialogLabels.reposChipLabel,
                )
                FilterChip(
                    selected = source.value == CloneSource.URL,
                    onClick = remember(source) { StateActions(source, 22) },
                    label = CloneDialogLabels.urlChipLabel,
                )
            }
        }
        // Both conditions are needed: source alone could be REPOS while access is missing.
        if (source.value == CloneSource.REPOS && hasRepoAccess) {
            OutlinedTextField(
                value = repoQuery.value,
                onValueChange = remember(repoQuery) { ValueChangeHandler(repoQuery, 19) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = CloneDialogLabels.repoSearchPlaceholder,
                singleLine = true,
            )
            // While repositories load, the spinner row replaces the list entirely rather than
            // overlaying it.
            if (reposLoading.value) {
                Row(
                    modifier = Modifier.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Text(
                        text = stringResource(2131756672),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp),
                    content = remember(repos, scope, onRepoClick, onRepoPicked, onDismiss, clonePath) {
                        RepoListContent(repos, scope, onRepoClick, onRepoPicked, onDismiss, clonePath, verifying, errorText)
                    },
                )
            }
        } else {
            OutlinedTextField(
                value = cloneUrl.value,
                onValueChange = remember(cloneUrl) { UrlChangeHandler(cloneUrl, errorText, 4) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isVerifying(verifying),
                label = CloneDialogLabels.urlLabel,
                placeholder = CloneDialogLabels.urlPlaceholder,
                singleLine = true,
            )
        }
        // The error row sits outside the source branches, so a message set in either mode stays
        // visible after switching modes until it is cleared.
        errorText.value?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The verifying spinner is shown in both modes, independently of the repository loading
        // row above.
        if (isVerifying(verifying)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text(
                    text = stringResource(2131756675),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
