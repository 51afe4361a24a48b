/*
 * Suspends while the drawer model opens (animates to DrawerValue.Open).
 */
package app.chat2

import androidx.compose.material3.DrawerState

internal class OpenDrawerCoroutine(
    private val model: DrawerState,
) {
    suspend operator fun invoke() {
        model.open()
    }
}
