/*
 * The preview's browser: what the panel shows (state), and who drives it, the user or the agent. The open
 * workspace's browser status file (<workspace>/.and-code/browser-status.json, written by writeStateJson) tells
 * the agent's side which of the two holds it; the chat points browserStatusFile at it when a workspace opens
 * (BrowserStatusWriter). Opening a preview with none shown hands the browser to the user (refresh(true)) and
 * records that status file as currentDirectory.
 */
package app.preview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.File

enum class Mode { USER, AGENT }

object LifecycleHelper {
    /** The open workspace's browser status file; null with no workspace. */
    @JvmField
    @Volatile
    var browserStatusFile: File? = null

    /** The preview panel's state; null while no preview is shown. */
    @JvmField
    val state: MutableState<PreviewState?> = mutableStateOf(null)

    /** The status file the user took the browser over in. */
    @JvmField
    @Volatile
    var currentDirectory: File? = null

    @Volatile
    private var mode = Mode.AGENT

    fun currentMode(): Mode = mode

    /** Hands the browser to the user (true) or back to the agent (false). */
    @JvmStatic
    fun refresh(userDriven: Boolean) {
        mode = if (userDriven) Mode.USER else Mode.AGENT
    }
}
