/*
 * The inbox's approval row (InboxListContent hands it each pending approval): what the agent asks to do, its
 * resources (a web address is opened through onSelect) and the three answers, off while an answer is in flight.
 */
package app.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.files.HapticHelper
import app.files.UiEvent
import app.inbox.InboxItem
import app.inbox.InboxUiState
import app.inbox.PendingApproval
import app.permission.PermissionResponse
import com.dalvaro.andcode.R

/** [onApprove] gets the answer's wire name ("once", "always", "reject") and whether it is remembered. */
@Composable
internal fun ChatItemRenderer(
    item: InboxItem,
    onSelect: (InboxItem) -> Unit,
    uiState: InboxUiState,
    haptic: HapticHelper,
    onApprove: (InboxItem, String?, Boolean) -> Unit,
) {
    val approval = item as PendingApproval
    val answering = approval.request.id in uiState.answeringIds
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(approval.provider.session.title)
        Text(approval.request.action)
        approval.request.resources.forEach { resource ->
            if (resource.startsWith("http://") || resource.startsWith("https://")) {
                TextButton(onClick = { onSelect(item) }) { Text(resource) }
            } else {
                Text(resource)
            }
        }
        Row {
            listOf(
                Triple(PermissionResponse.ONCE, false, R.string.inbox_allow_once),
                Triple(PermissionResponse.ALWAYS, true, R.string.inbox_allow_always),
                Triple(PermissionResponse.REJECT, false, R.string.inbox_reject),
            ).forEach { (response, always, label) ->
                TextButton(enabled = !answering, onClick = {
                    haptic.performHaptic(if (response == PermissionResponse.REJECT) UiEvent.REJECT else UiEvent.CONFIRM)
                    onApprove(item, response.response, always)
                }) { Text(stringResource(label)) }
            }
        }
    }
}
