/*
 * Syncs sessions on the application's claudeCodeTarget, passing null, and returns whatever that
 * call yields.
 */
package app.chat2

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeSession

class ClaudeCodeStarter(private val application: AndCodeApplication) {
    suspend fun run(): List<OpenCodeSession> {
        val provider = application.claudeCodeTarget
        return provider.discoverUntrackedSessions(null)
    }
}
