/*
 * Wraps a full chat list as a ListSource; items returns it unchanged.
 */
package app.archive

data class AllChats(val chats: List<ArchivedChat>) : ListSource {
    override val items: List<ArchivedChat>
        get() = chats

    override fun toString(): String = "All(chats=$chats)"
}
