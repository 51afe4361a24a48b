package app.home

/** One chat as the session drawer lists it. */
data class SessionSummary(
    val id: String,
    val title: String,
    val projectPath: String,
    val updatedAt: Long = 0L,
    val pinned: Boolean = false,
    val running: Boolean = false,
)
