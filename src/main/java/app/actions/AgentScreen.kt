/*
 * Draws a full-screen list of running processes: a header with a title, a short subtitle and a
 * back button, above a lazy list whose items all come from a RunningProcessList. The handler gets
 * the three mutable states and the runtime directory, so it shares those state objects with
 * whoever passed them in. The back button only calls onBackClick, and leaving the screen is up to
 * the caller.
 */
package app.actions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File

@Composable
fun AgentScreen(
    runtimeDir: File,
    onBackClick: () -> Unit,
    coroutineScope: MutableState<List<RunningProcess>>,
    isSyncing: MutableIntState,
    showProjectSelector: MutableState<List<String>>
) {
    val typography = MaterialTheme.typography
    val colors = MaterialTheme.colorScheme
    Surface(modifier = Modifier.fillMaxSize(), color = colors.background) {
        // Status and navigation bar insets are padded so the header and list stay clear of the
        // system bars.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(
                modifier = Modifier.padding(start = 20.dp, top = 8.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 gives the text column all the width the back button leaves free, which
                // pushes the button to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Proses berjalan", fontWeight = FontWeight.SemiBold, style = typography.titleLarge)
                    Text(
                        text = "Bot dan server yang dibuat AI di HP ini. Hentikan yang tidak dipakai agar hemat baterai dan memori.",
                        color = colors.onSurfaceVariant,
                        style = typography.bodySmall
                    )
                }
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            }
            // The handler is remembered with runtimeDir as its only key, so it is rebuilt only
            // when the directory changes; different state objects passed in a later recomposition
            // are ignored. Passing it as the LazyColumn content makes it the list's item builder.
            val handler = remember(runtimeDir) { RunningProcessList(coroutineScope, isSyncing, showProjectSelector, runtimeDir) }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = handler
            )
        }
    }
}
