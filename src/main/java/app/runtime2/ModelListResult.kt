/*
 * One line of the CLI's output as ModelListFetcher reads it: no list_models reply of ours
 * (ModelListPending), the first list (ModelListChanged), a list that ends the wait
 * (ModelListFailure: a changed list, the sixth identical one or a failed reply after the first) or
 * a failed first reply (FailedResult): OperationState under the name the fetcher gives it. The
 * parser's results go by the names the fetcher reads them under.
 */
package app.runtime2

typealias ModelListResult = OperationState

internal data object ModelListPending : OperationState

internal data class ModelListChanged(val models: List<ModelOption>) : OperationState

internal data class ModelListFailure(val reason: String?, val models: List<ModelOption>) : OperationState

typealias NoResponse = ModelListEmpty
typealias ErrorResponse = ModelListError
typealias ModelList = ModelListSuccess

/** Writes one request line to the process's stdin. */
typealias ListModelsRequest = (String) -> Unit
