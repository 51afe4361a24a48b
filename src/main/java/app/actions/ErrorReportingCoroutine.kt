/*
 * Runs block, reporting failures as LoadState.Failed while rethrowing cancellation.
 */
package app.actions

import kotlinx.coroutines.CancellationException
import java.io.IOException

class ErrorReportingCoroutine(private val block: suspend () -> Unit, private val service: AccountService) {
    suspend fun run() {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An IOException's own message is kept unless it mentions the server host with a colon
            // or the word resolve, and everything else gets the generic text.
            val message = e.message?.takeIf { e is IOException && !it.contains("sitecraft.example:") && !it.contains("resolve") }
                ?: "Tidak bisa terhubung. Periksa internet, lalu coba lagi."
            service.modelsState.value = LoadState.Failed(message)
        }
    }
}
