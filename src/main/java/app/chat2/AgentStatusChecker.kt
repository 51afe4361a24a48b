/*
 * In agent mode, reads the status file's "state" field and rewrites the file with agent when that
 * field is user.
 */
package app.chat2

import app.preview.LifecycleHelper
import app.preview.Mode
import app.runtime2.writeStateJson
import org.json.JSONObject
import java.io.File

internal class AgentStatusChecker(private val statusFile: File) {
    fun run() {
        if (LifecycleHelper.currentMode() == Mode.AGENT) {
            var st: String? = null
            // A missing file, unparsable JSON or a blank state all leave st null, so nothing is
            // written.
            try {
                if (statusFile.isFile) {
                    st = JSONObject(statusFile.readText()).optString("state")
                    if (st.isBlank()) st = null
                }
            } catch (_: Throwable) {
                st = null
            }
            // A "user" state in the status file is switched back to "agent".
            if (st == "user") {
                writeStateJson(statusFile, "agent")
            }
        }
    }
}
