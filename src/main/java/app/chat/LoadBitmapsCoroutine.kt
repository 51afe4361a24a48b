/*
 * Loads each URI's bitmap on the IO dispatcher, one at a time and in list order.
 */
package app.chat

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadBitmaps(
    context: android.content.Context,
    input: List<Uri>,
    onBitmap: (android.graphics.Bitmap) -> Unit,
    onMissing: () -> Unit,
) {
    // Callbacks run back on the caller's context, and each null result calls onMissing once.
    input.forEach { uri ->
        val bitmap = withContext(Dispatchers.IO) { context.loadBitmap(uri) }
        if (bitmap != null) onBitmap(bitmap) else onMissing()
    }
}
