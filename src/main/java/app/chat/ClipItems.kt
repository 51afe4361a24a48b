/*
 * Reads images from content Uris: the pasted clip's items (ClipDataLoader) and picked files
 * (LoadBitmapsCoroutine). An item without a Uri, or one that does not decode, is left out.
 */
package app.chat

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

/** The bitmap behind [uri], or null when it can't be opened or decoded. */
internal fun ContentResolver.loadBitmap(uri: Uri): Bitmap? =
    runCatching { openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()

internal fun Context.loadBitmap(uri: Uri): Bitmap? = contentResolver.loadBitmap(uri)

/** The images of the clip's items, in clip order. */
internal fun ClipData.readClipItems(resolver: ContentResolver): List<Bitmap> =
    (0 until itemCount).mapNotNull { index -> getItemAt(index).uri?.let { resolver.loadBitmap(it) } }
