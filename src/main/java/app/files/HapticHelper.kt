/*
 * Plays a haptic pattern for a UI event through the view unless disabled; on API 30 and up,
 * confirm and reject use different constants.
 */
package app.files

import android.os.Build
import android.view.View

internal class HapticHelper(val view: View, val enabled: Boolean) {
    fun performHaptic(event: UiEvent) {
        if (!enabled) return
        val type = when (event) {
            UiEvent.CONFIRM -> if (Build.VERSION.SDK_INT >= 30) 16 else 1
            UiEvent.REJECT -> if (Build.VERSION.SDK_INT >= 30) 17 else 0
            UiEvent.LONG_PRESS -> 0
            UiEvent.TICK -> 4
        }
        view.performHapticFeedback(type)
    }
}
