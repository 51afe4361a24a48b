package app.dispatch2

/** Where a project action was declared: the project's own actions file or the user's global one. */
enum class ActionSource {
    PROJECT,
    GLOBAL,
}
