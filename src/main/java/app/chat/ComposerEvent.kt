/*
 * An image the composer attaches: its data URL, mime type and file name, with the bitmap shown as
 * its preview (ActionTask kind 6 hands on a copy with the decoded bitmap).
 */
package app.chat

import android.graphics.Bitmap

data class ComposerEvent(
    val url: String,
    val mime: String,
    val fileName: String,
    val bitmap: Bitmap?,
)
