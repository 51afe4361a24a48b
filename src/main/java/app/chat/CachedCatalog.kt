/*
 * Kinds of failure the chat tells apart, from an error's text or an HTTP status: only a transient
 * connection failure is retried by a resync.
 */
package app.chat

enum class CachedCatalog {
    AUTHENTICATION,
    RATE_LIMITED,
    CONTEXT_OVERFLOW,
    NOT_FOUND,
    BAD_REQUEST,
    SERVER_ERROR,
    RUNTIME_NOT_READY,
    TRANSIENT_CONNECTION,
    UNKNOWN;

    companion object {
        private val transientPatterns = listOf(
            "timeout", "timed out", "connection reset", "connection refused", "connection closed",
            "broken pipe", "failed to connect", "unable to resolve host", "network is unreachable",
            "socket", "eof", "stream was reset", "econnreset", "econnrefused", "etimedout",
            "fetch failed", "network error", "502", "503", "504", "bad gateway", "service unavailable",
            "overloaded",
        )

        /** The kind of an error from its message; null or unrecognised text is [UNKNOWN]. */
        fun classify(message: String?): CachedCatalog {
            val text = message?.lowercase() ?: return UNKNOWN
            return when {
                "not ready" in text || "not running" in text || "starting up" in text -> RUNTIME_NOT_READY
                transientPatterns.any { it in text } -> TRANSIENT_CONNECTION
                "unauthorized" in text || "401" in text || "api key" in text || "forbidden" in text -> AUTHENTICATION
                "rate limit" in text || "429" in text || "too many requests" in text -> RATE_LIMITED
                "context length" in text || "context window" in text || "too long" in text -> CONTEXT_OVERFLOW
                "not found" in text || "404" in text -> NOT_FOUND
                else -> UNKNOWN
            }
        }

        /** The kind of an HTTP failure from its status code. */
        fun classifyStatus(statusCode: Int): CachedCatalog = when (statusCode) {
            401, 403 -> AUTHENTICATION
            404 -> NOT_FOUND
            408, 502, 503, 504 -> TRANSIENT_CONNECTION
            429 -> RATE_LIMITED
            in 400..499 -> BAD_REQUEST
            in 500..599 -> SERVER_ERROR
            else -> UNKNOWN
        }
    }
}

/** The same enum under the names the chat and session code classify errors by. */
typealias ErrorKind = CachedCatalog
typealias ErrorClassifier = CachedCatalog
