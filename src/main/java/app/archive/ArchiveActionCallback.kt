/*
 * Adapts a no-argument action to a one-argument callback; the variant only decides which argument
 * type is checked by cast, and variant 1 runs the action only when the text layout reports
 * overflow.
 */
package app.archive

import android.os.ParcelableHolder
import androidx.compose.foundation.text.KeyboardActionScope
import app.text.TextLayout
import app.text.hasOverflow

class ArchiveActionCallback(
    val variant: Int,
    val onAction: () -> Unit,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (variant) {
            0 -> {
                // A wrong argument type fails the cast; otherwise the value itself is ignored, and
                // any variant above 6 behaves like this one.
                p1 as Boolean
                onAction()
            }
            1 -> if ((p1 as TextLayout).hasOverflow()) onAction()
            2 -> {
                p1 as KeyboardActionScope
                onAction()
            }
            3 -> {
                p1 as Boolean
                onAction()
            }
            4 -> {
                p1 as KeyboardActionScope
                onAction()
            }
            5 -> {
                p1 as ParcelableHolder
                onAction()
            }
            6 -> {
                p1 as Boolean
                onAction()
            }
            else -> {
                p1 as Boolean
                onAction()
            }
        }
    }
}
