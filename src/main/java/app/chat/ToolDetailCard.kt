package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A tool call that brings its own UI: a card showing it; a tap opens it. */
@Composable
internal fun ToolDetailCard(ui: Any, onClick: () -> Unit, modifier: Modifier?) {
    OutlinedCard((modifier ?: Modifier).fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp).clickable(onClick = onClick)) {
        Text(ui.toString(), Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall, maxLines = 3)
    }
}
