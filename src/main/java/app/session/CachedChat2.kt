/*
 * Holds one chat's cached texts together with its update time.
 */
package app.session

/** Cache entry of a chat: its texts and the time it was updated. */
internal data class CachedChat2(val updated: Long, val texts: List<CachedPartText>) {
    /**
     * Prints as CachedChat, so log lines show that name.
     */
    override fun toString(): String = "CachedChat(updated=$updated, texts=$texts)"
}

/** One cached text of a chat's messages. */
internal typealias CachedPartText = String
