/*
 * Copies the content behind a Uri (a picked backup, for example) into a file, replacing it; the
 * result says whether the whole copy succeeded. Runs blocking I/O: call it off the main thread.
 */
package app.workspace

import android.content.Context
import android.net.Uri
import java.io.File

@Suppress("FunctionName")
internal fun CopyUriToFileJob(context: Context, sourceUri: Uri, targetFile: File): Boolean = runCatching {
    targetFile.parentFile?.mkdirs()
    checkNotNull(context.contentResolver.openInputStream(sourceUri)) { "Unable to read $sourceUri" }.use { input ->
        targetFile.outputStream().use { input.copyTo(it) }
    }
}.isSuccess
