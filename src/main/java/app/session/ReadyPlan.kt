/*
 * Holds the failure a resume should target and how long to wait, in milliseconds, before sending.
 */
package app.session

data class Ready(val plan: ResumeTransientError, val delayMillis: Long) : Planned
