/*
 * Suspending wrapper that forwards item and completion callbacks to listModelsLoop.
 */
package app.runtime2

suspend fun ModelListFetcher.loopModels(
    onItem: (Any?) -> Unit,
    onFinished: () -> Unit,
) {
    listModelsLoop(onItem, onFinished)
}
