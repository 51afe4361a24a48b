/*
 * Returns an ItemRow's id for kind 0 and Unit for every other kind, so kinds 1 to 4 behave exactly
 * like the default.
 */
package app.chat2

import app.settings.ItemRow

/**
 * Small callbacks selected by [kind]: 0 returns the list key of an [ItemRow],
 * the others are empty semantics blocks and ignored text callbacks.
 */
class SemanticsHandler(
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        when (kind) {
            // A value that is not an ItemRow throws ClassCastException.
            0 -> (value as ItemRow).id
            1 -> Unit
            2 -> Unit
            3 -> Unit
            4 -> Unit
            else -> Unit
        }
}
