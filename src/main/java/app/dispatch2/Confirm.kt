package app.dispatch2

/** The user must confirm before this action runs. */
internal data class Confirm(
    override val action: ProjectAction,
    val command: String,
) : Action
