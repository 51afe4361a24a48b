/*
 * The code viewer's state for one file: its text as opened and as edited, whether it is loading,
 * saving, in edit mode or closed, and the last error; a failed save also bumps
 * communicationErrorVersion so the same message shows again.
 */
package app.workspace

data class CodeUiState(
    val path: String,
    val content: String = "",
    val originalContent: String = "",
    val savedContent: String = "",
    val loading: Boolean = false,
    val saving: Boolean = false,
    val editing: Boolean = false,
    val closed: Boolean = false,
    val error: String? = null,
    val communicationError: String? = null,
    val communicationErrorVersion: Int = 0,
) {
    // Edited text differs from the text the file was opened with.
    val dirty: Boolean get() = content != originalContent

    fun hasEdits(): Boolean = dirty
}
