/*
 * Points LifecycleHelper at the browser status file under baseDir, or at null, then runs
 * AgentStatusChecker on that file on the IO dispatcher.
 */
package app.chat2

import app.preview.LifecycleHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class BrowserStatusWriter(private val baseDir: File?) {
    suspend fun run() {
        val statusFile: File? = if (baseDir != null) File(baseDir, ".and-code/browser-status.json") else null
        // This is assigned even when null, which clears any earlier path.
        LifecycleHelper.browserStatusFile = statusFile
        if (statusFile != null) {
            withContext(Dispatchers.IO) {
                AgentStatusChecker(statusFile).run()
            }
        }
    }
}
