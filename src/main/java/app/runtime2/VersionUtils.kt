/*
 * Parses version strings into integer parts and compares them numerically. Both normalizing and
 * comparing go through parseVersionParts, which throws IllegalArgumentException on any string it
 * rejects.
 */
package app.runtime2

/**
 * Parses OpenCode version strings. Trims whitespace, drops an optional leading `opencode`
 * (case-insensitive) and a leading `v`, and ignores everything from the first `-` and then
 * from the first `+`. What remains must be 2 to 4 dot-separated non-negative integers.
 */
internal object VersionUtils {
    private val VERSION_PATTERN = Regex("""^[0-9]+(?:\.[0-9]+){1,3}$""")
    private val OPENCODE_PREFIX = Regex("""^opencode\s+""", RegexOption.IGNORE_CASE)

    /**
     * For example, "opencode v1.2.3-beta" trims, loses "opencode " and then "v", and is cut at
     * '-', giving "1.2.3".
     */
    internal fun normalizeVersion(version: String): String =
        parseVersionParts(version).joinToString(".")

    /**
     * Missing trailing parts count as zero, so "1.2" equals "1.2.0". Parts compare as numbers, so
     * "1.10" is greater than "1.9".
     */
    internal fun compareVersions(left: String, right: String): Int {
        val leftParts = parseVersionParts(left)
        val rightParts = parseVersionParts(right)
        val count = maxOf(leftParts.size, rightParts.size)
        repeat(count) { index ->
            val comparison = leftParts.getOrElse(index) { 0 }.compareTo(rightParts.getOrElse(index) { 0 })
            if (comparison != 0) return comparison
        }
        return 0
    }

    private fun parseVersionParts(value: String): List<Int> {
        val normalized = value.trim()
        val core = normalized
            .replace(OPENCODE_PREFIX, "")
            .removePrefix("v")
            .substringBefore('-')
            .substringBefore('+')
        require(core.matches(VERSION_PATTERN)) { "Invalid OpenCode version: $value" }
        return core.split('.').map(String::toInt)
    }
}

/** [VersionUtils.normalizeVersion] as an extension (TaskDispatcher kind 10). */
internal fun String.normalizeVersion(): String = VersionUtils.normalizeVersion(this)
