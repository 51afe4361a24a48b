/*
 * Suspends until its scope is cancelled, since collecting a snapshotFlow never completes.
 */
package app.files

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

// Keeps the flag in sync with whether the scroll position is at the end.
class StateCollector(
    val store: ScrollState,
    val source: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Also true past maxValue; snapshotFlow emits only when the result changes.
        snapshotFlow { store.value >= store.maxValue }.collect { atEnd ->
            source.value = atEnd
        }
    }
}
