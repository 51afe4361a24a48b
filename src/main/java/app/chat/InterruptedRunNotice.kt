/*
 * Holds the sessions whose runs were interrupted, with an optional exit reason.
 */
package app.chat

data class InterruptedRunNotice(val sessionIds: Set<String>, val reason: ExitReason?)
