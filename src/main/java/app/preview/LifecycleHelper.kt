/*
 * Who drives the preview's browser: the user or the agent. The open workspace's browser status file
 * (<workspace>/.and-code/browser-status.json, written by writeStateJson) tells the agent's side which
 * of the two holds it; the chat points browserStatusFile at it when a workspace opens (BrowserStatusWriter).
 */
package app.preview

import java.io.File

enum class Mode { USER, AGENT }

object LifecycleHelper {
    /** The open workspace's browser status file; null with no workspace. */
    @JvmField
    @Volatile
    var browserStatusFile: File? = null

    @Volatile
    private var mode = Mode.AGENT

    fun currentMode(): Mode = mode

    /** Hands the browser to the user (true) or back to the agent (false). */
    @JvmStatic
    fun refresh(userDriven: Boolean) {
        mode = if (userDriven) Mode.USER else Mode.AGENT
    }
}
