package app.chat2

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.isTraversalGroup

/**
 * Kinds 0 and 1 make the same call with flag; other kinds call f only when flag is true.
 */
class SemanticsCallback(
    private val kind: Int,
    private val flag: Boolean,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        when (kind) {
            0 -> receiver.isTraversalGroup = flag
            1 -> receiver.isTraversalGroup = flag
            else -> if (flag) receiver.heading()
        }
    }
}
