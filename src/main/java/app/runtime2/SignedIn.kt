/*
 * Chat state that holds the signed-in account string.
 */
package app.runtime2

internal data class SignedIn(val account: String = "") : ChatState
