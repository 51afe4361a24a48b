/*
 * Encodes the bitmap as JPEG at quality 90 and wraps it as a prompt attachment whose url is a
 * base64 data URI. A failed encode makes check throw IllegalStateException.
 */
package app.chat2

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.dalvaro.andcode.core.api.PromptAttachment
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope

class BitmapAttachmentBuilder(
    private val context: Context,
    private val bitmap: Bitmap,
) : suspend (CoroutineScope) -> PromptAttachment {
    override suspend fun invoke(scope: CoroutineScope): PromptAttachment {
        val name = "image-${System.currentTimeMillis()}.jpg"
        val stream = ByteArrayOutputStream()
        check(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)) { "Cannot encode attachment" }
        // NO_WRAP keeps the base64 on one line, so the data URI contains no line breaks.
        val base64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
        return PromptAttachment(
            filename = name.replace(Regex("[^a-zA-Z0-9._-]"), "_").ifBlank { "attachment" },
            mime = "image/jpeg",
            url = "data:image/jpeg;base64,$base64",
        )
    }
}
