package app.chat2

import android.graphics.Bitmap
import com.dalvaro.andcode.core.api.PromptAttachment

/**
 * An [attachment] together with an optional [preview] bitmap.
 */
data class PreparedAttachment(
    val attachment: PromptAttachment,
    val preview: Bitmap?,
)
