/*
 * Multiplies the scope's scaleFactor by the stored value, then awaits a gesture on that scope with
 * DarkColors built from the product and the flag.
 */
package app.chat2

import app.gesture.ClientScope
import app.gesture.awaitGesture

class ScaledValueLambda(val observable: Float, val updateList: Boolean) : suspend (ClientScope) -> Unit {
    override suspend fun invoke(scope: ClientScope) {
        val f = scope.scaleFactor() * this.observable

        awaitGesture(scope, DarkColors(f, this.updateList))
    }
}
