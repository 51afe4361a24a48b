/*
 * Pairs a login id with the authorization URL returned for it.
 */
package app.runtime2

data class ChatgptLogin(val loginId: String, val authUrl: String)
