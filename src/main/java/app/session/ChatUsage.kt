package app.session

/** One chat's usage, by turn. */
internal data class ChatUsage(
    val ref: RuntimeSessionRef,
    val turns: List<TurnLlmAccounting>,
    val unreadable: Boolean = false,
    val untracked: Boolean = false,
)
