/*
 * Version status holding one version; toString prints the name AlreadyLatest.
 */
package app.runtime2

data class AlreadyLatest2(override val version: String) : VersionStatus {
    override fun toString(): String = "AlreadyLatest(version=$version)"
}
