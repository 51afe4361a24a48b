/*
 * Reads the stored port from the registrar's repository and, when one is present, passes it to
 * fetchPort on Dispatchers.IO. run suspends until that call returns. A null port returns at once.
 */
package app.session2

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * If a port is stored, fetch it on the IO dispatcher; otherwise do nothing.
 */
internal class PendingRequestRunner(
    private val application: AndCodeApplication,
) {
    suspend fun run() {
        val registrar = application.nsdRegistrar
        val preferences = registrar.repository
        val endpoint = preferences.currentPort() ?: return
        withContext(Dispatchers.IO) {
            registrar.fetchPort(endpoint)
        }
    }
}
