/*
 * Drives a running terminal process. A daemon thread waits for the process to exit and publishes
 * its code, output is read from its stdout, input goes to stdin on a single writer thread,
 * and resize text is written to a file by a scheduler that retries until a deadline. Closing
 * happens once: it clears pending resize work, stops both executors, runs the callback and then
 * terminates the process and its descendants on another thread.
 */
package app.runtime2

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ProcessTerminalSession(
    val process: Process,
    private val logFile: File,
    private val onClose: (() -> Any?)?,
) {
    val resizeDelayMillis = 250L

    val resizeTimeoutMillis = 15_000L

    /**
     * Null while the process runs; after that it holds the exit code, or stays null if waiting
     * failed.
     */
    private val stateFlow = MutableStateFlow<Int?>(null)
    val state: StateFlow<Int?> = stateFlow.asStateFlow()
    private val closed = AtomicBoolean(false)
    private val writer = Executors.newSingleThreadExecutor(TerminalThreadFactory(0))
    private val scheduler = Executors.newSingleThreadScheduledExecutor(TerminalThreadFactory(1))
    /**
     * ResizeTask and close take this lock before touching pendingText, resizeTask and resizeError.
     */
    val lock = Any()

    var pendingText: String? = null

    var resizeTask: ScheduledFuture<*>? = null

    /**
     * Compared with System.nanoTime(), so it is in nanoseconds.
     */
    var resizeDeadline = 0L

    var resizeError: Exception? = null

    init {
        val thread = Thread(ReadProcessExitTask(), "terminal-exit")
        thread.isDaemon = true
        thread.start()
    }

    /**
     * Cold flow of the shell's output (stdout with stderr merged), read on the IO dispatcher in
     * chunks by ProcessOutputReader; it completes at end of stream.
     */
    val output: Flow<String> = flow {
        ProcessOutputReader(this@ProcessTerminalSession).readOutput(this)
    }.flowOn(Dispatchers.IO)

    fun close() {
        if (!closed.compareAndSet(false, true)) return
        synchronized(lock) {
            pendingText = null
            resizeTask?.cancel(false)
            resizeTask = null
        }
        writer.shutdownNow()
        scheduler.shutdownNow()
        onClose?.invoke()
        // Runs on its own thread because termination can block for about four seconds.
        val thread = Thread(KillProcessTreesTask(), "terminal-close")
        thread.isDaemon = true
        thread.start()
    }

    fun scheduleResize(file: File, delayMillis: Long) {
        resizeTask = try {
            scheduler.schedule(ResizeTask(file), delayMillis, TimeUnit.MILLISECONDS)
        } catch (error: RejectedExecutionException) {
            pendingText = null
            null
        }
    }

    fun retryResize(file: File) {
        // Past the deadline the text is dropped and the last error is logged; otherwise another
        // attempt follows 250 ms later.
        if (System.nanoTime() >= resizeDeadline) {
            pendingText = null
            resizeTask = null
            Log.w("ProcessTerminalSession", "Could not resize the terminal", resizeError)
            return
        }
        scheduleResize(file, resizeDelayMillis)
    }

    fun onInput(text: String) {
        if (closed.get()) return
        val data = text.toByteArray(Charsets.UTF_8)
        try {
            // The single writer thread keeps writes in call order.
            writer.execute(WriteStdinTask(data))
        } catch (_: RejectedExecutionException) {
            // The writer no longer accepts input once the session is closed.
        }
    }

    /** Input typed or pasted on the terminal screen goes to the shell's stdin. */
    fun write(text: String) = onInput(text)

    fun sendText(text: String) = onInput(text)

    /**
     * Writes "rows columns" to the size file that the shell side reads; ResizeTask retries a
     * failed write every 250 ms until 15 s have passed.
     */
    fun resize(columns: Int, rows: Int) {
        if (closed.get()) return
        synchronized(lock) {
            pendingText = "$rows $columns\n"
            resizeError = null
            resizeDeadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(resizeTimeoutMillis)
            resizeTask?.cancel(false)
            scheduleResize(logFile, 0L)
        }
    }

    private inner class ResizeTask(
        private val file: File
    ) : Runnable {
        override fun run() {
            synchronized(lock) {
                // Nothing to do if the text was already written or cleared by close.
                val text = pendingText ?: return
                try {
                    file.writeText(text)
                    pendingText = null
                    resizeTask = null
                } catch (error: IOException) {
                    resizeError = error
                    retryResize(file)
                }
            }
        }
    }

    /**
     * Kills the process's descendants, then asks the process to stop and waits one second; if it
     * is still running, forces it down and waits up to three more.
     */
    private inner class KillProcessTreesTask : Runnable {
        override fun run() {
            runCatching { killProcessTree(process) }
            runCatching { process.destroy() }

            var exited = false
            var interrupted = false
            try {
                exited = process.waitFor(1, TimeUnit.SECONDS)
            } catch (_: InterruptedException) {
                interrupted = true
            } finally {
                // Restores the interrupt flag; the forced kill below still runs because exited
                // stays false.
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
            }

            if (!exited) {
                runCatching { process.destroyForcibly() }
                runCatching { process.waitFor(3, TimeUnit.SECONDS) }
            }
        }
    }

    private inner class ReadProcessExitTask : Runnable {
        override fun run() {
            stateFlow.value = runCatching { process.waitFor() }.getOrNull()
        }
    }

    private inner class WriteStdinTask(
        private val data: ByteArray
    ) : Runnable {
        override fun run() {
            try {
                process.outputStream.run {
                    write(data)
                    flush()
                }
            } catch (_: IOException) {
            }
        }
    }
}
