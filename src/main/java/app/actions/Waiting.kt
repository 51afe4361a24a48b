/*
 * Pending load state that holds a user code and a URL.
 */
package app.actions

data class Waiting(val userCode: String, val url: String) : LoadState
