/*
 * An immutable snapshot of the folder picker: visibility, the current path and its subdirectories,
 * loading state, and availability flags.
 */
package app.workspace

data class FolderPickerState(
    val visible: Boolean = false,
    val path: String = "/",
    val directories: List<String> = emptyList(),
    val isLoading: Boolean = false,
    val unavailable: Boolean = false,
    val deviceStorageAvailable: Boolean = false,
) {
    /** [path] under the name the settings actions read. */
    val currentPath: String get() = path
}
