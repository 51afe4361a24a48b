/*
 * Forwards this manager and the session to WorkspaceManager.processOutput.
 */
package app.runtime2

private suspend fun WorkspaceManager.resumeSession(session: ProcessOutput) {
    WorkspaceManager.processOutput(this, session)
}
