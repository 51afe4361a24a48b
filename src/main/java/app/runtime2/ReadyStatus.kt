/*
 * A question item carrying a version. Equality and hashing depend only on the version, and it
 * prints as Ready(version=...).
 */
package app.runtime2

data class ReadyStatus(val version: String) : QuestionItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as ReadyStatus

        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }

    override fun toString(): String = "Ready(version=$version)"
}
