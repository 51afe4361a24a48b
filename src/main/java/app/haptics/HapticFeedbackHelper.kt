/*
 * Wraps Compose's haptic feedback so buttons can ask for a confirm cue, keeping one wrapper per
 * feedback instance across recompositions.
 */
package app.haptics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback

/** The haptic cues of the app's buttons. */
class HapticFeedbackHelper(private val feedback: HapticFeedback) {
    /**
     * The confirm cue is played as the long-press haptic type.
     */
    fun confirm() = feedback.performHapticFeedback(HapticFeedbackType.LongPress)
}

@Composable
fun rememberHapticFeedbackHelper(): HapticFeedbackHelper {
    val feedback = LocalHapticFeedback.current
    return remember(feedback) { HapticFeedbackHelper(feedback) }
}
