/*
 * The inside of an event bubble (MessageBubble's card): the headline in the accent colour with the
 * date and time and the status pill, then, for a submitted run, its summary, activity and footer.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun SummaryContent(dateTime: String?, meta: StoredResponse, isStarted: Boolean, isFailed: Boolean, accentColor: Color, headline: String) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(headline, Modifier.weight(1f), color = accentColor, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            if (dateTime != null) Text(dateTime, style = MaterialTheme.typography.labelSmall)
            StatusLabel(meta.status)
        }
        if (meta is SubmitEvent) RenderMessageContent(meta, isStarted, isFailed)
    }
}

/** SeparatorLine's content: a thin rule. */
val separatorLineContent: @Composable () -> Unit = { HorizontalDivider() }
