/*
 * Holds one share entry: its key, its usage totals and its chat count.
 */
package app.usage

data class UsageShare(
    val key: String,
    val totals: UsageTotals,
    val chats: Int
)
