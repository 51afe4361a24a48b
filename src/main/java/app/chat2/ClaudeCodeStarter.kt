/*
 * Syncs sessions on the application's claudeCodeTarget, passing null, and returns whatever that
 * call yields.
 */
package app.chat2

import com.dalvaro.andcode.AndCodeApplication

class ClaudeCodeStarter(private val application: AndCodeApplication) {
    suspend fun run(): Any? {
        val provider = application.claudeCodeTarget
        return provider.syncSessions(null)
    }
}
