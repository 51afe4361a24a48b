/*
 * Appends streamed output to a CommandRunner's shared buffer under its lock and updates the
 * session state from that text. Chunks from an older generation are dropped. While running or
 * awaiting a browser, a URL found in the ANSI-stripped text yields AwaitingBrowserState. While
 * verifying, a waiting-pattern match launches watchChunk once.
 */
package app.runtime2

import kotlinx.coroutines.launch

internal class ChunkAppender(private val session: CommandRunner, private val generation: Long) : (String) -> Unit {
    override fun invoke(chunk: String) {
        synchronized(session.lock) {
            // A restarted session has a new generation, so callbacks from an earlier run become
            // no-ops and never touch the new buffer.
            if (generation != session.generation) return

            session.buffer.append(chunk)
            if (session.buffer.length > 8000) {
                // For example, a length of 8300 drops the first 300 characters and lowers
                // trimOffset by 300, floored at zero.
                val removed = session.buffer.length - 8000
                session.buffer.delete(0, removed)
                session.trimOffset = (session.trimOffset - removed).coerceAtLeast(0)
            }

            when (val value = session.state.value) {
                is RunningState, is AwaitingBrowserState -> {
                    val transcript = CommandRunner.ansiStripper.replace(session.buffer.toString(), "")
                    val url = CommandRunner.matchLine.find(transcript)?.value
                    // Only a new or changed URL replaces the state; otherwise the current URL is
                    // kept with a refreshed 1200-character tail.
                    if (url != null && (value !is AwaitingBrowserState || value.url != url)) {
                        session.state.value = AwaitingBrowserState(url, transcript.takeLast(1200))
                    } else if (value is AwaitingBrowserState) {
                        session.state.value = AwaitingBrowserState(value.url, transcript.takeLast(1200))
                    }
                }
                is VerifyingState -> {
                    val transcript = session.snapshot()
                    session.state.value = VerifyingState(transcript)
                    // completionSignaled stops later matching chunks from launching watchChunk
                    // again while the flag stays set.
                    if (!session.completionSignaled && CommandRunner.waitingPatterns.matches(transcript)) {
                        session.completionSignaled = true
                        session.scope.launch { watchChunk(session, generation) }
                    }
                }
                else -> {}
            }
        }
    }
}
