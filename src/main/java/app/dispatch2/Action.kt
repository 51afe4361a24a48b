package app.dispatch2

/** A prompt shown before [action] runs: [Confirm] or [Trust]. */
sealed interface Action {
    val action: ProjectAction
}
