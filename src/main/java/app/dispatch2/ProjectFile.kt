package app.dispatch2

import java.security.MessageDigest

/** A project's `.and-code/actions.json` as read from disk; trust is keyed on the SHA-256 [hash] of its [bytes]. */
class ProjectFile(val bytes: ByteArray) {
    val hash: Hash = Hash(MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })

    /** Lowercase hex digest. */
    @JvmInline
    value class Hash(val value: String)
}
