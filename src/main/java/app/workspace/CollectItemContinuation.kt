/*
 * Waits for long presses on a row and passes its entry to onSelect; plain taps do nothing.
 */
package app.workspace

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun collectItem(item: PointerInputScope, onSelect: (ResultItem) -> Unit, entry: ResultItem) {
    item.detectTapGestures(onLongPress = { onSelect(entry) })
}
