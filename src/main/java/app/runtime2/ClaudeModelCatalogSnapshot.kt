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
)
