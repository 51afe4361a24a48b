package app.session

/** Chat usage loaded so far, with how many chats were read out of the total. */
data class UsageProgress(
    val chats: List<ChatUsage>,
    val read: Int,
    val total: Int,
)
