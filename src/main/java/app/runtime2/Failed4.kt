/*
 * A ChatState holding an error message and a transcript string.
 */
package app.runtime2

internal data class LoginFailed(val message: String, val transcript: String) : ChatState
