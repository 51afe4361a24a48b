/*
 * Star count and starred state shown to the UI; null means not known, or for starred, that no
 * token is set.
 */
package caldalin

data class CaldaLinSnapshot(
    val stargazersCount: Int?,
    val starred: Boolean?,
) {
    /** The star count as the star prompt shows it. */
    val count: Int? get() = stargazersCount
}
