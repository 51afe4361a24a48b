/*
 * The questions and permission requests of running Antigravity turns, as AntigravityProvider
 * lists and answers them over the ACP connection.
 */
package app.runtime2

import app.permission.PermissionReply

internal class AntigravityInteractions(private val acp: AcpClient) {
    /** Open questions by request id. */
    val pendingQuestions: Map<String, PendingQuestion> get() = acp.pendingQuestions

    suspend fun answer(requestId: String, answers: List<List<String>>): Boolean =
        acp.acceptQuestion(requestId, ArrayList(answers))

    suspend fun reject(requestId: String): Boolean = acp.cancelQuestion(requestId)

    suspend fun replyPermission(requestId: String, reply: PermissionReply, remember: Boolean): Boolean =
        acp.replyPermission(requestId, reply, remember)
}
