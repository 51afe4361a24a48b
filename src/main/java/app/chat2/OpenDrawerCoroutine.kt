/*
 * Suspends while handing Z1_2.Open to model.a.
 */
package app.chat2

import P.Y1_2
import P.Z1_2

internal class OpenDrawerCoroutine(
    private val model: Y1_2,
) {
    suspend operator fun invoke() {
        model.a(Z1_2.Open)
    }
}
