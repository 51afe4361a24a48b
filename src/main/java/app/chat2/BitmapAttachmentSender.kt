/*
 * Builds the attachment on Dispatchers.IO and, on success, adds it together with the original
 * bitmap as a preview. runCatching absorbs any failure, such as a failed encode, so nothing is
 * added and nothing is rethrown.
 */
package app.chat2

import android.content.Context
import android.graphics.Bitmap
import app.chat.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapAttachmentSender(
    private val context: Context,
    private val bitmap: Bitmap,
    private val controller: ChatViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            withContext(Dispatchers.IO, BitmapAttachmentBuilder(context, bitmap))
        }.onSuccess { attachment ->
            controller.addAttachment(attachment, bitmap)
        }
    }
}
