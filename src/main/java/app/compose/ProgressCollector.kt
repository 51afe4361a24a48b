/*
 * When the callback is enabled, hands the progress channel to onProgress as a Flow. It then fails
 * if that flow never completed.
 */
package app.compose

import app.runtime.ProgressCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.onCompletion

suspend fun <C> Progress<C>.collect(
    callback: ProgressCallback,
    onProgress: suspend (Flow<C>) -> Unit,
) {
    if (!callback.enabled) return
    var collected = false
    // Marks the flow as collected once it completes.
    onProgress(channel.consumeAsFlow().onCompletion { collected = true })
    // onCompletion sets collected when the flow terminates. check throws IllegalStateException if
    // onProgress returned without collecting the flow.
    check(collected) { "You must collect the progress flow" }
}
