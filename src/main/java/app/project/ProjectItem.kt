package app.project

/**
 * A project folder the app knows: its worktree (the key), the name shown for it and the directory
 * the agents work in.
 */
data class ProjectItem(
    val worktree: String,
    val name: String,
    val directory: String,
) {
    /** The key of the project: its worktree. */
    val id: String get() = worktree

    /** The folder of the project: its directory. */
    val path: String get() = directory
}

/** The same project, under the name the local backends list it by. */
typealias ProjectInfo = ProjectItem
