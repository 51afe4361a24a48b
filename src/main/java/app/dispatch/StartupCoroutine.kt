/*
 * Collects the state store's public state and ignores each value, suspending until the flow ends
 * or the coroutine is cancelled.
 */
package app.dispatch

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.startupCoroutine(application: AndCodeApplication) {
    application.stateStore().publicState.collect { state ->
    }
}
