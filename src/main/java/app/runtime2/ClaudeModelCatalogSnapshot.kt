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
        /** The model aliases the CLI takes for --model. */
        val aliases get() = ModelListParser.modelAliases

        /** The CLI's --effort values. */
        val effortLevels get() = ModelListParser.effortLevels
    }
}
