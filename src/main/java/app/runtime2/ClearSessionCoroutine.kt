/*
 * Aborts the app session, then clears its ACP transport name mapping, options and requests.
 */
package app.runtime2

suspend fun AntigravityManager.clearSession(appSessionId: String) {
	abortSession(appSessionId)
	val acp = acpTransport
	// Removing by name yields the mapped id, which removes the reverse entry too.
	acp.idByName.remove(appSessionId)?.let { acp.nameById.remove(it) }
	acp.sessionOptions.remove(appSessionId)
	acp.clearSessionRequests(appSessionId)
}
