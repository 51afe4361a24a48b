/*
 * What the composer's suggestion lists show of a backend command or skill: its name, an optional
 * description and an optional rank.
 */
package app.chat

interface BackendInfo {
    val name: String
    val description: String?
    val rank: Int?
}
