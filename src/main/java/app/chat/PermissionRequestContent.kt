/*
 * Renders a permission prompt card: a header with title, time and toggle, then the requested
 * items, or a fallback message when there are none, then a row of reply buttons. The buttons never
 * call onReply themselves. Each wraps onReply and the request in a PermissionReplyAction with its
 * own case number: Allow once passes 0, Always allow passes 1 and Deny passes 2. Every action
 * object is remembered, so recomposition reuses it until its keys change.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.Dimens
import com.dalvaro.andcode.core.api.PermissionRequest

class PermissionRequestContent(
    val title: String,
    val timestamp: Long,
    val toggleState: MutableState<*>,
    val items: List<*>,
    val request: PermissionRequest,
    val onReply: (Any?, Any?, Any?) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(Dimens.cardPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // Keyed on toggleState, so the header keeps the same StateAction instance until a
            // different state object is passed in.
            val onToggle = remember(toggleState) { StateAction(toggleState, 2) }
            PermissionHeader(title, timestamp, onToggle)
            if (items.isNotEmpty()) {
                // The request id is passed along with the items so they are tied to this request.
                PermissionItems(request.id, items)
            } else {
                // An empty item list shows a string-resource message in the muted onSurfaceVariant
                // colour instead.
                Text(
                    text = stringResource(2131756018),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // IntrinsicSize.Min height, together with fillMaxHeight on each button, makes every
            // button as tall as the tallest label, so a wrapped label does not leave the buttons
            // uneven.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) splits the width evenly: half each when two buttons show, a third
                // each when Always allow is added.
                val buttonModifier = Modifier.weight(1f).fillMaxHeight()
                val buttonPadding = PaddingValues(horizontal = Dimens.itemSpacing, vertical = 6.dp)
                // Keyed on onReply and request, so a new request gets a fresh action that carries
                // it.
                Button(
                    onClick = remember(onReply, request) { PermissionReplyAction(onReply, request, 0) },
                    modifier = buttonModifier,
                    contentPadding = buttonPadding,
                    content = PermissionButtonLabels.allowOnce,
                )
                // The Always allow choice appears only when the request permits it.
                if (request.canAlwaysAllow) {
                    Button(
                        onClick = remember(onReply, request) { PermissionReplyAction(onReply, request, 1) },
                        modifier = buttonModifier,
                        contentPadding = buttonPadding,
                        content = PermissionButtonLabels.alwaysAllow,
                    )
                }
                // Deny uses the outlined style to set it apart from the filled allow buttons.
                OutlinedButton(
                    onClick = remember(onReply, request) { PermissionReplyAction(onReply, request, 2) },
                    modifier = buttonModifier,
                    contentPadding = buttonPadding,
                    content = PermissionButtonLabels.deny,
                )
            }
        }
    }
}
