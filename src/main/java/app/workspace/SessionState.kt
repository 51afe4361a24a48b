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
) {
    // settings2 actions: the file-browser state under the names ActionDispatcher reads
    val currentPath: String get() = path
    val nodes: List<OpenCodeFileNode> get() = items
    /** The listed nodes, less hidden ones (a leading dot) unless showHiddenFiles is on. */
    val visibleNodes: List<OpenCodeFileNode> get() = if (showHiddenFiles) items else items.filter { !it.name.startsWith(".") }

    /** [visibleNodes] follows from [nodes] and showHiddenFiles, so its argument is not kept apart. */
    @Suppress("UNUSED_PARAMETER")
    fun copy(currentPath: String, nodes: List<OpenCodeFileNode>, visibleNodes: List<OpenCodeFileNode>, isLoadingNodes: Boolean): SessionState =
        copy(path = currentPath, items = nodes, loading = isLoadingNodes)
}
