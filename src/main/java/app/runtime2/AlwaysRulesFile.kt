/*
 * Serializable wrapper for rules; a missing rules field decodes as an empty list.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
internal data class AlwaysRulesFile(
    val rules: List<AlwaysRule> = emptyList(),
)
