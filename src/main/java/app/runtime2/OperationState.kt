/*
 * The outcome of a model-list operation as ModelListFetcher reports it; FailedResult is its failure.
 */
package app.runtime2

interface OperationState
