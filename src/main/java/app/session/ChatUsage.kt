package app.session

/** One chat's usage, by turn. */
data class ChatUsage(
    val ref: RuntimeSessionRef,
    val turns: List<TurnUsage>,
    val unreadable: Boolean = false,
    val untracked: Boolean = false,
)
