/*
 * Runs a workspace page's state-change hook as the body of a launch (settings2 ActionInvoker).
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class StateChangeNotifier(private val onChanged: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    constructor(onChanged: suspend () -> Unit, completion: Continuation<*>?) : this(onChanged)

    override suspend fun invoke(scope: CoroutineScope) = onChanged()
}
