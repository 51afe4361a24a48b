package app.inbox

/**
 * A project action's request as the inbox lists it (key "f-" + [id]): the session it runs in and
 * its runtime, which a click opens; a disabled one can't be expanded.
 */
data class ProjectActionRequest(
    val id: String,
    val sessionId: String,
    val title: String,
    val runtimeId: String,
    val enabled: Boolean = true,
)
