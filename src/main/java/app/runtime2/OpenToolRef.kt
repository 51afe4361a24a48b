/*
 * Identifies an open tool part by message id and part id. Two refs are equal only when both ids
 * match, and the hash is 31 times the messageId hash plus the partId hash.
 */
package app.runtime2

data class OpenToolRef(val messageId: String, val partId: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as OpenToolRef

        if (messageId != other.messageId) return false
        if (partId != other.partId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = messageId.hashCode()
        result = 31 * result + partId.hashCode()
        return result
    }

    override fun toString(): String = "OpenTool(messageId=$messageId, partId=$partId)"
}
