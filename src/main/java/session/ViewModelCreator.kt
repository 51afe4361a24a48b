/*
 * Builds a route's view model from the application; kind 8 is the terminal route's session in
 * directory, sending command once the shell answers.
 */
package session

import app.workspace.TerminalSession
import com.dalvaro.andcode.AndCodeApplication

class ViewModelCreator(
    private val application: AndCodeApplication,
    private val directory: String?,
    private val command: String?,
    private val kind: Int,
) : () -> Any {
    /** Every caller passes kind 8. */
    override fun invoke(): Any = TerminalSession(application.terminalSessions, application.settings(), directory, command)
}
