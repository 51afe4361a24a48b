/*
 * Holds a session id, an optional runtime id and a numeric token, and compares and hashes all
 * three, so two links to one session that differ only in token are not equal.
 */
package app.chat2

class ChatDeepLink(
    val token: Long,
    val sessionId: String,
    val runtimeId: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChatDeepLink) {
            return false
        }
        if (sessionId != other.sessionId) {
            return false
        }
        if (runtimeId != other.runtimeId) {
            return false
        }
        return token == other.token
    }

    /**
     * For example, a sessionId hash of 1, a null runtimeId and a token of 5 give (31 + 0) * 31 + 5
     * = 966.
     */
    override fun hashCode(): Int {
        val sessionHash = sessionId.hashCode() * 31
        val combined = (sessionHash + (runtimeId?.hashCode() ?: 0)) * 31
        return token.hashCode() + combined
    }

    override fun toString(): String =
        "ChatDeepLink(sessionId=$sessionId, runtimeId=$runtimeId, token=$token)"
}
