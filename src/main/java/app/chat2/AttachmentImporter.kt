/*
 * Turns one content Uri into prompt attachments: a video becomes a series of JPEG frames, and any
 * other file becomes a single base64 data URL. For local sessions, each attachment is also saved
 * under the app's runtime workspace and carries a /workspace source path. For other sessions, each
 * attachment is classified to be sent as is, converted to text, or dropped, and dropped files are
 * listed by name as failed. Image attachments also get a downsampled preview bitmap from
 * loadImageBitmap. The result pairs the prepared attachments with the failed file names.
 */
package app.chat2

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.compose.runtime.State
import app.chat.ChatUiState
import com.dalvaro.andcode.core.api.PromptAttachment
import app.runtime2.AttachmentReason
import app.runtime2.ClaudeCodeAuth
import app.runtime2.Drop
import app.runtime2.MimeTypes
import app.runtime2.RuntimeUtils
import app.runtime2.SendAsIs
import app.runtime2.SendAsText
import app.session.ActiveChatSession
import app.session.ProviderLocation
import ui.UiHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction

/**
 * settingsFlow and sessionFlow are read when load runs, so the session state at that moment
 * decides the target directory and how each attachment is handled.
 */
internal class AttachmentImporter(
    private val context: Context,
    private val uri: Uri,
    private val settingsFlow: State<ActiveChatSession?>,
    private val sessionFlow: State<ChatUiState>
) {
    /**
     * Throws IllegalArgumentException when the input stream cannot be opened or when no video
     * frame can be encoded. A failed save or an undecodable preview does not throw; it only
     * changes which fields the attachment keeps.
     */
    suspend fun load(): ImportedAttachments {
        val baseDir = File(context.filesDir, "runtime/workspace")
        val settings = settingsFlow.value
        // For local sessions, a /workspace/... session path maps to the matching
        // directory under baseDir. Without a usable path the upload lands in baseDir.
        val clientTargetDir = if (settings?.location == ProviderLocation.LOCAL) {
            val uiState2 = sessionFlow.value
            when (val sessionPath = uiState2.sessionDirectory ?: uiState2.selectedWorkspacePath) {
                null -> null
                // The resolved directory must stay inside baseDir.
                else -> sessionPath.trimEnd('/').let { if (it.isBlank()) null else it }
                    ?.takeIf { it == "/workspace" || it.startsWith("/workspace/") }
                    ?.let { rel ->
                        val sub = rel.removePrefix("/workspace").trimStart('/')
                        // A session path of exactly /workspace maps to baseDir itself, and
                        // /workspace/a/b maps to baseDir/a/b.
                        if (sub.isEmpty()) baseDir
                        else File(baseDir, sub).let { target ->
                            kotlin.runCatching {
                                val root = baseDir.canonicalPath.trimEnd(File.separatorChar)
                                val targetPath = target.canonicalPath
                                // Canonical paths resolve .. segments and symlinks, so
                                // /workspace/../x ends outside root and gives null, which falls
                                // back to baseDir through the elvis below; appending the separator
                                // keeps a sibling directory that merely shares the prefix from
                                // matching.
                                target.takeIf { targetPath == root || targetPath.startsWith(root + File.separator) }
                            }.getOrNull()
                        }
                    }
            } ?: baseDir
        } else {
            null
        }
        val prepared = emptyList<PreparedAttachment>().toMutableList()
        val failedFiles = emptyList<String>().toMutableList()
        // The provider's display name is used only when the query returns a row with that column;
        // a failed query or a missing column gives a timestamped name.
        val name = kotlin.runCatching {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex("_display_name")
                if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
            }
        }.getOrNull() ?: "attachment-${System.currentTimeMillis()}"
        val fileName = UiHelpers.sanitizeFileName(name)
        // An unknown type defaults to octet-stream, which is later checked byte by byte to decide
        // whether it is text.
        val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"

        val attachments = if (mimeType.startsWith("video/", true)) {
            val retriever = android.media.MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                // A missing or unparsable duration becomes 0 and is still passed on to
                // sampleTimestamps.
                val durationMs = kotlin.runCatching {
                    retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                }.getOrDefault(0L)
                // The duration is converted from milliseconds to microseconds, the unit
                // getFrameAtTime expects, and each frame's index numbers its file name.
                ClaudeCodeAuth.sampleTimestamps(durationMs * 1000L).mapIndexedNotNull { index, timestampUs ->
                    val bitmap = kotlin.runCatching {
                        retriever.getFrameAtTime(timestampUs, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    }.getOrNull()
                    try {
                        // A frame that cannot be fetched is skipped rather than failing the whole
                        // video.
                        if (bitmap == null) return@mapIndexedNotNull null
                        // Scale frames down so the longer side is at most 1280 px
                        val width = bitmap.width
                        val height = bitmap.height
                        val (targetWidth, targetHeight) = if (width > 0 && height > 0) {
                            val longest = maxOf(width, height)
                            if (longest <= 1280) {
                                width to height
                            } else {
                                // For example, a 1920×1080 frame gives scale 1280/1920 ≈ 0.667, so
                                // it is scaled to 1280×720.
                                val scale = 1280.toDouble() / longest
                                (width * scale).toInt().coerceAtLeast(1) to (height * scale).toInt().coerceAtLeast(1)
                            }
                        } else {
                            0 to 0
                        }
                        if (targetWidth <= 0 || targetHeight <= 0) return@mapIndexedNotNull null
                        val scaled = if (targetWidth == bitmap.width && targetHeight == bitmap.height) bitmap else android.graphics.Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
                        try {
                            val output = java.io.ByteArrayOutputStream()
                            if (!scaled.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, output)) {
                                error("Cannot encode video frame")
                            }
                            val base64 = android.util.Base64.encodeToString(output.toByteArray(), android.util.Base64.NO_WRAP)
                            PromptAttachment(ClaudeCodeAuth.frameFileName(index, fileName), "image/jpeg", "data:image/jpeg;base64,$base64")
                        } finally {
                            // Only the scaled copy is recycled here; the source bitmap is recycled
                            // by the outer finally, so each bitmap is recycled exactly once.
                            if (scaled !== bitmap) scaled.recycle()
                        }
                    } finally {
                        bitmap?.recycle()
                    }
                }.also { require(it.isNotEmpty()) { "Could not extract images from video" } }
            } catch (e: IllegalArgumentException) {
                // The empty-result error from require is rethrown unchanged instead of being
                // wrapped again.
                throw e
            } catch (e: Exception) {
                Log.w("AttachmentImporter", "Failed to extract video frames", e)
                // Every other failure is wrapped with the same message, so callers only need to
                // handle IllegalArgumentException.
                throw IllegalArgumentException("Could not extract images from video", e)
            } finally {
                // Errors from release are ignored so they cannot replace the result or the
                // original exception.
                kotlin.runCatching { retriever.release() }
            }
        } else {
            // The whole file is read into memory before it is base64-encoded.
            val bytes = requireNotNull(context.contentResolver.openInputStream(uri)) { "Cannot open attachment input stream" }.use { it.readBytes() }
            listOf(PromptAttachment(fileName, mimeType, "data:$mimeType;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)))
        }
        for (attachment in attachments) {
            if (clientTargetDir != null) {
                // Decides whether the inline data URL stays alongside the saved path; when it does
                // not, url is emptied and only the workspace path travels with the attachment.
                val canAttachSourcePath = MimeTypes.isAttachable(attachment.mime, settingsFlow.value?.modelId)
                val savedPath = kotlin.runCatching { UiHelpers.saveInlineAttachment(attachment, clientTargetDir) }.getOrNull()?.let { saved ->
                    val baseRoot = baseDir.absolutePath.trimEnd('/')
                    // A save that throws, or a file that lands outside baseDir, leaves savedPath
                    // null; otherwise, for example, baseDir/a/f.png becomes /workspace/a/f.png.
                    saved.absolutePath.takeIf { it == baseRoot || it.startsWith("$baseRoot/") }?.let { "/workspace" + it.removePrefix(baseRoot) }
                }
                if (savedPath != null) {
                    if (!canAttachSourcePath) {
                        val retained = attachment.copy(url = "", workspacePath = savedPath)
                        prepared.add(PreparedAttachment(retained, null))
                    } else {
                        val loaded = loadImageBitmap(attachment)
                        val retained = attachment.copy(workspacePath = savedPath)
                        prepared.add(PreparedAttachment(retained, loaded))
                    }
                } else {
                    // When saving fails, the inline attachment is kept unchanged together with its
                    // preview.
                    val preview = loadImageBitmap(attachment)
                    prepared.add(PreparedAttachment(attachment, preview))
                }
            } else {
                // Parameters are cut off, so text/plain; charset=utf-8 is classified as
                // text/plain, while the attachment keeps its original mime.
                val stripped = attachment.mime.substringBefore(';', attachment.mime).trim().toString()
                val result = when {
                    MimeTypes.isAttachable(stripped, null) -> SendAsIs(attachment)
                    // Counts as text: any text/ type, the listed text types, and +json or +xml
                    // suffix types such as application/ld+json.
                    stripped.lowercase().let { it.startsWith("text/") || it in MimeTypes.TEXT_MIME_TYPES || (it.startsWith("application/") && (it.endsWith("+json") || it.endsWith("+xml"))) } -> SendAsText(MimeTypes.toTextAttachment(attachment))
                    stripped.equals("application/octet-stream", true) -> {
                        // Only a data URL with a ;base64, marker is decoded, and the payload
                        // starts 8 characters after the marker's index, which is the marker's
                        // length.
                        val bytes = attachment.url.takeIf { it.startsWith("data:", true) }?.let { url ->
                            val sep = url.indexOf(";base64,", ignoreCase = true)
                            if (sep < 0) null else runCatching { java.util.Base64.getMimeDecoder().decode(url.substring(sep + 8)) }.getOrNull()
                        }
                        // Text only if there are no NUL bytes and the data is valid UTF-8
                        val isTextBytes = bytes != null && bytes.none { it == 0.toByte() } && kotlin.runCatching {
                            Charsets.UTF_8.newDecoder()
                                .onMalformedInput(CodingErrorAction.REPORT)
                                .onUnmappableCharacter(CodingErrorAction.REPORT)
                                .decode(ByteBuffer.wrap(bytes))
                        }.isSuccess
                        // Octet-stream data that cannot be decoded, or is not clean UTF-8, is
                        // dropped.
                        if (isTextBytes) SendAsText(MimeTypes.toTextAttachment(attachment)) else Drop(attachment.filename, AttachmentReason.BINARY_NOT_READABLE)
                    }
                    else -> {
                        val lower = stripped.lowercase()
                        // Listed binary types and office document types are dropped, and every
                        // other unknown type is sent as is.
                        if (lower in MimeTypes.BINARY_MIME_TYPES || lower.startsWith("application/vnd.openxmlformats-officedocument.") || lower.startsWith("application/vnd.oasis.opendocument.")) {
                            Drop(attachment.filename, AttachmentReason.BINARY_NOT_READABLE)
                        } else {
                            SendAsIs(attachment)
                        }
                    }
                }
                // Attachments sent as is get a preview, text conversions get none, and a drop only
                // records the file name.
                when (result) {
                    is SendAsIs -> prepared.add(PreparedAttachment(result.attachment, loadImageBitmap(result.attachment)))
                    is SendAsText -> prepared.add(PreparedAttachment(result.attachment, null))
                    is Drop -> failedFiles.add(result.filename)
                }
            }
        }
        return ImportedAttachments(prepared, failedFiles)
    }

    companion object {
        /**
         * Returns null for a non-image mime, for a url with no base64, payload, and for any decode
         * failure; otherwise it decodes through decodeSampledBitmap with 1024.
         */
        fun loadImageBitmap(attachment: PromptAttachment): android.graphics.Bitmap? {
            if (!attachment.mime.startsWith("image/", true)) return null
            val bitmap = kotlin.runCatching {
                val base64Payload = attachment.url.substringAfter("base64,", "").takeIf { it.isNotEmpty() } ?: return@runCatching null
                val imageBytes = Base64.decode(base64Payload, Base64.DEFAULT)
                RuntimeUtils.decodeSampledBitmap(imageBytes, 1024)
            }.getOrNull()
            return bitmap
        }
    }
}
