/*
 * Failure outcome of a load, carrying the message to display.
 */
package app.actions

data class Failed(val message: String) : LoadState
