/*
 * Starts a preview file watch that updates the given state, but only when enabled and a file is
 * present.
 */
package app.chat

import androidx.compose.runtime.MutableState
import app.preview.PreviewWatcher

private suspend fun delayedFileCleanup(enabled: Boolean, file: java.io.File?, label: MutableState<java.io.File?>) {
    if (enabled && file != null) PreviewWatcher.watchFiles(file, 1_500L, StateToggleAction(label, 9))
}
