/*
 * Feeds a produceState with log snapshots polled from a file on the IO dispatcher.
 */
package app.files

import androidx.compose.runtime.ProduceStateScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Async loader: reloads the snapshot from the file once per second while active.
class FileWatcher(
    val file: File,
) : suspend (ProduceStateScope<LogSnapshot>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<LogSnapshot>) {
        // Starts from empty text and no package progress, so readers see a value before the first
        // read ends.
        scope.value = LogSnapshot("", null)
        while (scope.isActive) {
            scope.value = withContext(Dispatchers.IO, LogSnapshotReader(file))
            delay(1000L)
        }
    }
}
