/*
 * One stream-json line read as a list_models reply (ModelListParser.parseModelList): no reply of
 * ours (ModelListEmpty), a reply that failed (ModelListError) or the models it lists
 * (ModelListSuccess), each a model entry of the CLI (ModelOption).
 */
package app.runtime2

sealed interface SessionUsage

data object ModelListEmpty : SessionUsage

data class ModelListError(val message: String) : SessionUsage

data class ModelListSuccess(val options: List<ModelOption>) : SessionUsage {
    /** The options under the name ModelListFetcher reads them by. */
    val models: List<ModelOption> get() = options
}

typealias ModelOption = ClaudeModelInfo
