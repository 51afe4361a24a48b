package app.dispatch2

/** The user must trust [commands] of the project at [projectPath], whose file has [fileHash], before this action runs. */
internal data class Trust(
    override val action: ProjectAction,
    val projectPath: String,
    val fileHash: String,
    val commands: List<String>,
) : Action
