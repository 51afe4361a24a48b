/*
 * Awaits through AppSupport with a delay of the holder's d.h() minus a.h().
 */
package app.workspace

import androidx.compose.foundation.ScrollState
import app.shared.AppSupport

suspend fun refreshAfterDelay(holder: ScrollState) {
    AppSupport.awaitFloatAfterDelay(holder, holder.maxValue - holder.value)
}
