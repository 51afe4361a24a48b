/*
 * Reads the items of an optional ClipData on the IO dispatcher and passes them on. A null clip, or
 * a clip that yields zero items, calls onEmpty. Anything else goes to onResult, called back on the
 * caller's coroutine context.
 */
package app.chat

import android.content.ClipData
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClipDataLoader(
    private val clipData: ClipData?,
    private val context: Context,
    private val onEmpty: () -> Unit,
    private val onResult: suspend (List<Any>) -> Unit,
) {
    suspend fun load() {
        val attachments =
            clipData?.let { data ->
                val contentResolver = context.contentResolver
                // Content resolver reads may block, so they run off the calling dispatcher.
                withContext(Dispatchers.IO) {
                    data.readClipItems(contentResolver)
                }
            }
                ?: emptyList()

        if (attachments.isEmpty()) {
            onEmpty()
        } else {
            onResult(attachments)
        }
    }
}
