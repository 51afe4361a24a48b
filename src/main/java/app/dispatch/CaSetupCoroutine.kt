/*
 * Collects the connection store's state and ignores each value, until the flow ends or the
 * coroutine is cancelled.
 */
package app.dispatch

import app.runtime2.AdbConnector
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.caSetupCoroutine(application: AndCodeApplication, settings: AdbConnector) {
    application.connectionStore().connectionState.collect {
    }
}
