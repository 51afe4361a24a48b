/*
 * The code editor's state as the file rows use it: the file open in it, and opening another.
 */
package app.editor

import androidx.lifecycle.ViewModel
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A file open in the editor; [preview] when it opened read-only, as a preview. */
data class EditorSession(val node: OpenCodeFileNode, val preview: Boolean)

class EditorViewModel : ViewModel() {
    private val _session = MutableStateFlow<EditorSession?>(null)
    val session: StateFlow<EditorSession?> get() = _session

    fun openFile(node: OpenCodeFileNode, preview: Boolean) {
        _session.value = EditorSession(node, preview)
    }
}
