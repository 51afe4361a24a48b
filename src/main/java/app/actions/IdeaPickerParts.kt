/*
 * What IdeaPicker (IdeaCatalog.kt) names beside its catalogue: the cards' shape, the count of processes running
 * for the app's runtime folder (RuntimeSetupCoroutine polls it every 5 s), whose notice opens the running-process
 * screen (AgentScreen) over the picker, its list kept fresh by ProcessListRefresher.
 */
package app.actions

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.File

internal val CardShape = RoundedCornerShape(12.dp)

@Composable
internal fun rememberPendingDirectoryCount(): Int {
    val context = LocalContext.current
    val count = remember { mutableIntStateOf(0) }
    LaunchedEffect(context) { RuntimeSetupCoroutine(context, count) }
    return count.intValue
}

@Composable
internal fun PendingDirectoryNotice(count: Int) {
    Text("$count proses berjalan")
}

/** The running-process screen, full size over the picker; its back button closes it. A stop or removal rescans. */
@Composable
internal fun RuntimeDirectoryDialog(onDismiss: () -> Unit) {
    val runtimeDir = File(LocalContext.current.filesDir, "runtime")
    val processes = remember { mutableStateOf(emptyList<RunningProcess>()) }
    val changes = remember { mutableIntStateOf(0) }
    val commands = remember { mutableStateOf(emptyList<String>()) }
    LaunchedEffect(changes.intValue) { ProcessListRefresher(runtimeDir, processes, commands).run() }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        AgentScreen(runtimeDir, onDismiss, processes, changes, commands)
    }
}
