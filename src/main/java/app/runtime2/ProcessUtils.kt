/*
 * Runs heavy work one caller at a time through one shared lock with a bounded wait, optionally
 * pausing before the lock is released. It also reads a child process's stdout on a helper thread
 * with a timeout. Both paths report failure as null instead of throwing.
 */
package app.runtime2

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref

object ProcessUtils {
    private val lock = ReentrantLock()
    // The pause happens while the lock is still held, so the next caller waits for it too.
    fun <T> runExclusiveThrottled(block: () -> T): T? =
        runHeavyExclusive { block().also { Thread.sleep(POST_RUN_THROTTLE_MS) } }

    fun <T> tryRunExclusive(block: () -> T): T? = runHeavyExclusive(block)

    private const val POST_RUN_THROTTLE_MS = 2_500L
    private const val LOCK_TIMEOUT_MS = 60_000L
    /**
     * Waits up to 60 s for the lock. On timeout the block never runs and null is returned, which
     * callers cannot tell apart from a block that returned null.
     */
    private fun <T> runHeavyExclusive(block: () -> T): T? = if (lock.tryLock(LOCK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
        try {
            block()
        } finally {
            lock.unlock()
        }
    } else {
        null
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    fun readProcessOutput(process: Process, timeoutMs: Long): String? {
        val result = Ref.ObjectRef<String>()
        val reader =
            Thread {
                try {
                    result.element = process.inputStream.bufferedReader().readText()
                } catch (
                    @Suppress("UNUSED") ignored: IOException,
                ) {
                }
            }.apply {
                // As a daemon, a reader left blocked after a timeout does not keep the JVM alive.
                isDaemon = true
                start()
            }
        reader.join(timeoutMs)
        // Output still being read after timeoutMs gives null; the reader thread and the process
        // are not stopped.
        if (reader.isAlive) return null
        // An IOException leaves element unset, so a read error also yields null.
        return result.element
    }

    /**
     * The child sees end of input at once if it reads stdin.
     */
    fun ProcessBuilder.redirectInputFromNull(): ProcessBuilder = redirectInput(File("/dev/null"))
}
