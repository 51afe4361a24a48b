/*
 * Builds lazy-list keys: part key k at index 2 gives activity-part:2:k.
 */
package app.chat

/** Key combines the list position with the part's own key. */
object ActivityPartKeyFunction : (Int, ChatPart) -> String {
    override fun invoke(index: Int, part: ChatPart): String = "activity-part:$index:${part.key()}"
}
