package app.session

/** Cached per-chat usage together with the chat's update stamp. */
internal data class CachedChat(
    val updated: Long,
    val turns: List<TurnUsage>,
)
