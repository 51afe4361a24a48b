/*
 * The guest browser (route "guest-browser?url=…"): a WebView on url under a bar with Back and the
 * switch that lets the agents control this browser (the preview option). TerminalRouteContent
 * calls it from lowered code with the composer in hand.
 */
package preview

import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.compose.composeCall
import app.preview.PreviewWebViewClient

fun PreviewScreen(
    url: String,
    onBack: () -> Unit,
    agentControl: Boolean,
    onToggleAgentControl: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    composeCall(composer, changed) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("Back") }
                Text(url, Modifier.weight(1f), maxLines = 1)
                Text("Agent control")
                Switch(checked = agentControl, onCheckedChange = { onToggleAgentControl() })
            }
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = PreviewWebViewClient(null, {}, { _, _, _ -> })
                        if (url.isNotEmpty()) loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
