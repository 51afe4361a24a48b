/*
 * Wraps a full chat list as a ListSource; items returns it unchanged.
 */
package app.archive

data class AllChats(val chats: List<ArchivedChat>) : ListSource {
    override fun getItems(): List<ArchivedChat> = chats

    override fun toString(): String = "All(chats=$chats)"
}
