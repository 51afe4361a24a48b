/*
 * Holds the editing state for one workspace file and starts loading it as soon as the view model
 * is created. The init block sets loading, clears any error and launches LoadFileJob in
 * viewModelScope. That job and SaveFileJob both read and write the internal state flow directly,
 * while the screen sees only the read-only uiState. pathInfo is worked out once at construction
 * and is null when the file cannot be placed under an editable root. errorMessageFor turns any
 * failure from these jobs into a localized message.
 */
package app.workspace

import com.dalvaro.andcode.R
import app.session.SessionRepository
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.joinPath
import app.chat.normalizePath
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CodeViewModel(
    internal val repository: SessionRepository,
    internal val workspacePath: String,
    filePath: String,
    rootPath: String?,
    private val resources: ResourceHelper,
) : ViewModel() {
    /**
     * Internal so the load and save jobs can update it in place; observers get the read-only view
     * below.
     */
    internal val state = MutableStateFlow(CodeUiState(path = filePath))
    val uiState = state.asStateFlow()
    /**
     * Declared before the init block, so it is already set when LoadFileJob is launched and may
     * read it.
     */
    val pathInfo: EditTarget? = pathInfoFor(rootPath, filePath)

    init {
        state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            LoadFileJob(this@CodeViewModel).run()
        }
    }

    internal fun errorMessageFor(e: Throwable): String {
        Log.w("CodeViewer", "File edit failed", e)
        // Only a FileEditException carries a failure kind; any other throwable maps to null and
        // gets the generic message.
        return when ((e as? FileEditException)?.failure) {
            FileEditFailure.TooLarge -> resources.context.getString(R.string.code_error_too_large)
            FileEditFailure.Binary -> resources.context.getString(R.string.code_error_binary)
            FileEditFailure.TryAgain -> resources.context.getString(R.string.code_error_try_again)
            FileEditFailure.Conflict -> resources.context.getString(R.string.code_error_conflict, 256L)
            FileEditFailure.RootChanged -> resources.context.getString(R.string.code_error_root_changed)
            FileEditFailure.PathInvalid -> resources.context.getString(R.string.code_error_invalid_path)
            FileEditFailure.PermissionDenied -> resources.context.getString(R.string.code_error_permission)
            null -> resources.context.getString(R.string.code_error_generic)
        }
    }

    private fun pathInfoFor(rootPath: String?, filePath: String): EditTarget? {
        // A null root or the filesystem root "/" yields no edit target at all.
        val root = rootPath?.normalizePath()?.takeIf { it != "/" } ?: return null
        val segments = workspacePath.split('/') + filePath.split('/')
        // A ".." segment in either path rejects the target outright instead of being resolved.
        if (segments.any { it == ".." }) return null
        val absolute = workspacePath.joinPath(filePath)
        // removePrefix returns the string unchanged when the prefix is missing, so equality means
        // the file is outside root. For example, root "/data/ws" with absolute "/data/ws/src/a.kt"
        // gives "src/a.kt", while "/other/a.kt" or "/data/ws" itself gives null.
        val relativePath = absolute.removePrefix("$root/").takeIf { it != absolute } ?: return null
        return EditTarget(root, relativePath)
    }
}
