/*
 * Wraps a list of model names as one ModelsState variant.
 */
package app.runtime2

data class Models(val models: List<String>) : ModelsState
