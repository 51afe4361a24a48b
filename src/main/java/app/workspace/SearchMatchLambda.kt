/*
 * The body of a search result card (ListItemContent's search matches pass kind 1): "path:line"
 * over the matched line.
 */
package app.workspace

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch

@Suppress("UNUSED_PARAMETER")
fun SearchMatchLambda(match: OpenCodeSearchMatch, kind: Int): @Composable () -> Unit = {
    Column(Modifier.padding(12.dp)) {
        Text("${match.path.text}:${match.lineNumber}", style = MaterialTheme.typography.labelMedium)
        Text(match.lines.text.trimEnd(), style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
    }
}
