/*
 * Reads a session process's output line by line and hands each line to the session manager, then
 * clears resume accounting and finishes the active process. If the scope is still active and the
 * sink never saw a final result, it emits a process-exit error, built from the exit code and any
 * read failure, followed by an idle event.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

internal class ProcessOutputCollector2(
    private val owner: SessionManager2,
    private val sessionId: String,
    private val process: Process,
    private val eventSink: StreamJsonEventSink2,
    private val stream: String,
) {
    suspend fun run(scope: CoroutineScope) {
        val failure = runCatching {
            process.inputStream.bufferedReader().forEachLine { line ->
                owner.handleStreamLine(sessionId, eventSink, stream, line)
            }
        }.exceptionOrNull().let { if (it is CancellationException) null else it }
        owner.recordResumeAccounting.clear()
        owner.finishActiveProcess(sessionId, process)
        if (!scope.isActive) return

        // No error is reported once the stream has delivered its final result.
        if (eventSink.finished) return
        // exitValue throws while the process still runs, which leaves the code null.
        val exitCode = runCatching { process.exitValue() }.getOrNull()
        owner.eventSink.emit(
            OpenCodeEvent.SessionError(
                sessionId,
                owner.cliErrors.processExit(exitCode, failure?.message)
            )
        )
        owner.eventSink.emit(OpenCodeEvent.SessionIdle(sessionId))
    }
}
