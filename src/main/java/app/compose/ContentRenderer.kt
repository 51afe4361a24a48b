/*
 * A composable that passes enabled and onInvoke unchanged to CharPredicates.CallbackHandler.
 */
package app.compose

import androidx.compose.runtime.Composable
import app.preview.CharPredicates

@Composable
internal fun ContentRenderer(
    enabled: Boolean,
    onInvoke: () -> Unit,
) {
    CharPredicates.CallbackHandler(enabled, onInvoke)
}
