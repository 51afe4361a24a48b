/*
 * Polls the process count for the runtime directory every five seconds and publishes each result
 * to onProgress.
 */
package app.actions

import android.content.Context
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File

suspend fun RuntimeSetupCoroutine(context: Context, onProgress: MutableIntState) {
    val runtimeDir = File(context.filesDir, "runtime")
    // The loop ends only when the calling coroutine is cancelled.
    while (true) {
        val size = withContext(Dispatchers.IO, CacheSizeJob(runtimeDir, null) as suspend CoroutineScope.() -> Int)
        onProgress.intValue = size
        delay(5000)
    }
}
