/*
 * A serializable snapshot of Claude model info with its fetch time; when decoding omits the
 * credentials modification time, it defaults to Long.MIN_VALUE.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
internal data class ClaudeModelCatalogSnapshot(
    val fetchedAtMillis: Long,
    val models: List<ClaudeModelInfo>,
    val credentialsModifiedAtMillis: Long? = Long.MIN_VALUE,
) {
    companion object {
        /** The model aliases the CLI takes for --model (as ModelListParser.modelAliases). */
        val aliases = listOf("fable", "opus", "sonnet", "haiku")

        /** The CLI's --effort values (as ModelListParser.effortLevels). */
        val effortLevels = listOf("low", "medium", "high", "xhigh", "max")
    }
}
