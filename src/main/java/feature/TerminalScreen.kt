/*
 * The terminal screen (route "terminal?directory=…&command=…"): the shell's screen lines (a long press copies one), the
 * servers it shows listening (each opens in the guest browser), an input line with Send, the key
 * bar, Paste, Restart and Clear. The shell starts at 80×24 when the screen first shows.
 * TerminalRouteContent calls it from lowered code with the composer in hand.
 */
package feature

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.compose.composeCall
import app.workspace.LazyItemContent
import app.workspace.ResultItem
import app.workspace.TerminalBackground
import app.workspace.TerminalStatus
import app.workspace.TerminalUiState
import com.dalvaro.andcode.R
import terminal.TerminalKey

fun TerminalScreen(
    state: TerminalUiState,
    onOpen: (Int, Int) -> Unit,
    onInput: (String) -> Unit,
    onSend: () -> Unit,
    onKey: (TerminalKey) -> Unit,
    onPaste: (String) -> Unit,
    onRestart: () -> Unit,
    onClear: () -> Unit,
    onOpenServer: (String) -> Unit,
    composer: Composer,
    changed: Int,
) {
    composeCall(composer, changed) {
        LaunchedEffect(Unit) { onOpen(80, 24) }
        val clipboard = LocalClipboardManager.current
        Column(Modifier.fillMaxSize().padding(8.dp)) {
            Text(stringResource(R.string.terminal))
            val status = when (state.status) {
                TerminalStatus.EXITED -> "${state.status} (${state.exitCode})"
                TerminalStatus.FAILED -> "${state.status}: ${state.failureDetail ?: state.failure}"
                else -> state.status.toString()
            }
            Text(status)
            state.servers.forEach { server ->
                TextButton(onClick = { onOpenServer("http://localhost:${server.port}") }) { Text("localhost:${server.port}") }
            }
            // Each screen line is a terminal row with the cursor on its line; a long press copies the line.
            val rows = state.lines.map { ResultItem(it) }
            LazyColumn(Modifier.weight(1f).fillMaxWidth().background(TerminalBackground)) {
                items(rows.size) { index ->
                    LazyItemContent(rows, state.cursorColumn, { clipboard.setText(AnnotatedString(it.text)) }, state.cursorRow, index)
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                TerminalKey.entries.forEach { key -> TextButton(onClick = { onKey(key) }) { Text(key.name) } }
                TextButton(onClick = { clipboard.getText()?.let { onPaste(it.text) } }) { Text("Paste") }
                TextButton(onClick = onRestart) { Text("Restart") }
                TextButton(onClick = onClear) { Text("Clear") }
            }
            Row {
                OutlinedTextField(state.currentInput, onInput, Modifier.weight(1f), singleLine = true)
                Button(onClick = onSend) { Text("Send") }
            }
        }
    }
}
