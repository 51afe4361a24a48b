/*
 * Wraps a chat list as a ListSource, labelled Some in toString.
 */
package app.archive

data class SomeChats(val chats: List<ArchivedChat>) : ListSource {
    override fun getItems(): List<ArchivedChat> = chats

    override fun toString(): String = "Some(chats=$chats)"
}
