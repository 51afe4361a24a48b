/*
 * Handles a pending file request by resolving the node to a local file. It then either starts a
 * share intent built by ShareIntentFactory or begins a save by launching the name picker with the
 * file's name. Every branch after the delete check clears the request so it runs once, and any
 * failure shows a toast.
 */
package app.workspace

import android.content.Context
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeFileNode

suspend fun openFile(
    request: Pair<OpenCodeFileNode, FileAction>?,
    opener: FileOpener,
    context: Context,
    fileState: FileState,
    pathState: MutableState<String?>,
    nameSink: ActivityResultLauncher<String>,
) {
    if (request == null) return
    val node = request.first
    val action = request.second
    // Delete requests return early and leave the request set.
    if (action == FileAction.DELETE) return
    val file = opener.resolve(node)
    if (file == null) {
        Toast.makeText(context, R.string.open_code_preview_unavailable, Toast.LENGTH_SHORT).show()
        fileState.request.value = null
        return
    }
    if (action == FileAction.SHARE) {
        runCatching {
            ShareIntentFactory.create(context, file).also(context::startActivity)
        }.onFailure {
            Toast.makeText(context, R.string.open_code_preview_share_failed, Toast.LENGTH_SHORT).show()
        }
        fileState.request.value = null
        return
    }

    // The path is recorded before the launch and is cleared again below if launching throws.
    pathState.value = file.path
    runCatching {
        nameSink.launch(file.name)
    }.onFailure {
        pathState.value = null
        Toast.makeText(context, R.string.open_code_preview_save_failed, Toast.LENGTH_SHORT).show()
    }
    fileState.request.value = null
}
