/*
 * Refreshes the running-process list and the saved startup commands every three seconds until its
 * coroutine is cancelled. It does the file and /proc work on the IO dispatcher and publishes the
 * results into Compose states.
 */
package app.actions

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class ProcessListRefresher(
    private val runtimeDir: File,
    private val processesState: MutableState<List<RunningProcess>>,
    private val commandsState: MutableState<List<String>>,
) {
    suspend fun run() {
        while (true) {
            processesState.value = withContext(Dispatchers.IO) { ProcessScanner.listProcesses(runtimeDir) }
            commandsState.value = withContext(Dispatchers.IO) {
                runCatching {
                    val json = JSONObject(File(runtimeDir, "workspace/.and-code/startup-commands.json").readText())
                    val array = json.optJSONArray("commands") ?: JSONArray()
                    // Each object's command field is taken, and missing fields, blank commands, an
                    // absent file or bad JSON all yield no commands.
                    List(array.length()) { array.optJSONObject(it)?.optString("command").orEmpty() }
                        .filter { it.isNotBlank() }
                }.getOrDefault(emptyList())
            }
            delay(3_000)
        }
    }
}
