/*
 * The parts of the permission card (PermissionRequestContent): its header (title and time; a tap
 * toggles the card's state), the requested items, the reply buttons' labels and their action.
 */
package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.permission.PermissionResponse
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PermissionRequest
import java.text.DateFormat
import java.util.Date

@Composable
fun PermissionHeader(title: String, timestamp: Long, onToggle: () -> Any?) {
    Row(Modifier.fillMaxWidth().clickable { onToggle() }, verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        // A request without a time (0) shows none.
        if (timestamp > 0) {
            Text(DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(timestamp)), style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
fun PermissionItems(requestId: String, items: List<*>) {
    Column(Modifier.fillMaxWidth()) {
        items.forEach { Text(it.toString(), style = MaterialTheme.typography.bodyMedium) }
    }
}

/** The reply buttons' contents. */
object PermissionButtonLabels {
    val allowOnce: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.inbox_allow_once)) }
    val alwaysAllow: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.inbox_allow_always)) }
    val deny: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.inbox_reject)) }
}

/** A reply button's click: onReply(session id, request id, response), kind 0 once, 1 always, 2 reject. */
class PermissionReplyAction(
    private val onReply: (Any?, Any?, Any?) -> Unit,
    private val request: PermissionRequest,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val response = when (kind) {
            0 -> PermissionResponse.ONCE
            1 -> PermissionResponse.ALWAYS
            else -> PermissionResponse.REJECT
        }
        onReply(request.sessionId, request.id, response)
    }
}
