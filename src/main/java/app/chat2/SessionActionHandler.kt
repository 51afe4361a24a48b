/*
 * Dispatches two-argument application callbacks. Kind 0 renames a session through the controller,
 * passing the title before the session id. Other kinds forward a set of ids and a Boolean to
 * setFlag.
 */
package app.chat2

import com.dalvaro.andcode.AndCodeApplication

/**
 * Application-level callbacks selected by [kind]: 0 renames a session,
 * any other value applies a flag to a set of ids.
 */
class SessionActionHandler(
    val application: AndCodeApplication,
    val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val sessionId = first as String
                // The title may be null and is passed through unchanged.
                val title = second as String?
                application.claudeCodeController.applyTitle(title, sessionId)
            }
            else -> {
                // The cast checks only that the value is a Set; the element type is not verified
                // here.
                val ids = first as Set<*>
                val enabled = second as Boolean
                application.settings().updatePinnedSessions(ids as Set<String>, enabled)
            }
        }
        return Unit
    }
}
