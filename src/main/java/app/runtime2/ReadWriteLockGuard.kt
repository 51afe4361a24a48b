/*
 * One read/write lock shared by the runtime's command runners (a Koin singleton): commands run
 * under its read side, so several may run at once.
 */
package app.runtime2

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

class ReadWriteLockGuard {
    private val lock = ReentrantReadWriteLock()

    fun <T> readLocked(block: () -> T): T = lock.read(block)
}
