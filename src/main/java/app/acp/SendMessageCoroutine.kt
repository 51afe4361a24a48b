/*
 * Writes one message as a UTF-8 line under the client's lock, and fails once the client is closed.
 */
package app.acp

import kotlinx.coroutines.sync.withLock
import kotlin.text.Charsets

internal suspend fun AcpClient.send(message: String) {
    dispatcher.withLock {
        check(!closed.get()) { "ACP client is closed" }
        output.write(message.toByteArray(Charsets.UTF_8))
        output.write(AcpClient.NEWLINE_BYTES)
        output.flush()
    }
}
