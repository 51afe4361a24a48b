/*
 * Awaits through AppSupport with a delay of the holder's d.h() minus a.h().
 */
package app.workspace

import app.shared.AppSupport

suspend fun refreshAfterDelay(holder: t.D0_2) {
    AppSupport.awaitFloatAfterDelay(holder, holder.d.h() - holder.a.h())
}
