/*
 * What collecting a model list from the CLI's output gave: nothing (ModelListIdle), a failure
 * (FailedState) or the models (ModelsState).
 */
package app.runtime2

sealed interface ModelListOutcome

internal data object ModelListIdle : ModelListOutcome

/** A model of a list_models reply. */
internal typealias OpenCodeProviderModel = ClaudeModelInfo
