/*
 * The file browser's state: the project, the folder shown and its entries, whether hidden files
 * show, whether a listing or refresh is running, and the last error.
 */
package app.workspace

import app.project.ProjectItem
import com.dalvaro.andcode.core.api.OpenCodeFileNode

data class SessionState(
    val project: ProjectItem,
    val path: String,
    val showHiddenFiles: Boolean,
    val items: List<OpenCodeFileNode> = emptyList(),
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val error: String? = null,
)
