/*
 * Watches the Claude Code runtime session's state and does nothing per update, until collection
 * ends or is cancelled.
 */
package app.dispatch

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.drop

suspend fun claudeRuntimeCoroutine(application: AndCodeApplication) {
    // The current value is skipped; only later updates are handled.
    application.claudeCodeRuntime.session.state.drop(1).collect {
    }
}
