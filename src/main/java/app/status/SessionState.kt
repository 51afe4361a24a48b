/*
 * What a session in the drawer is doing: idle, running, or finished with output not yet seen.
 */
package app.status

enum class SessionState { IDLE, RUNNING, COMPLETED_UNREAD }
