package app.dispatch2

/** The actions were parsed successfully. */
internal data class Parsed(
    val actions: List<ProjectAction>,
) : ParseResult
