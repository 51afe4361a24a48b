/*
 * One row of the chat's lazy list, keyed by an id that is unique in the list: the transcript rows
 * that groupMessages builds (ChatGroup) and the list's own rows (Footer, Image, Subagent).
 */
package app.chat

interface ChatListItem {
    val id: String

    /** The row's list key (ToolLambda kind 6), its id. */
    val key: String get() = id
}

/** A list row under the name the key callbacks take it by. */
typealias KeyedItem = ChatListItem
