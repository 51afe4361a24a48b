/*
 * Ends a resume attempt at once with the carried Outcome, with no delay and no send.
 */
package app.session

data class Stop(val outcome: Outcome) : Planned
