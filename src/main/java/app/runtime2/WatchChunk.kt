/*
 * After the code is accepted the CLI waits for Enter before it exits (CommandRunner.waitingPatterns):
 * presses it, unless a restart or stop has replaced this login (generation).
 */
package app.runtime2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun watchChunk(session: CommandRunner, generation: Long) {
    val process = synchronized(session.lock) { session.process.takeIf { generation == session.generation } } ?: return
    withContext(Dispatchers.IO) {
        runCatching { process.outputStream.apply { write('\n'.code); flush() } }
    }
}
