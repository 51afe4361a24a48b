/*
 * Model-list outcome holding a model list and an optional note, both printed by toString.
 */
package app.runtime2

internal data class ModelsState(
    val models: List<OpenCodeProviderModel>,
    val note: String?,
) : ModelListOutcome {
    override fun toString(): String = "Models(models=$models, note=$note)"
}
