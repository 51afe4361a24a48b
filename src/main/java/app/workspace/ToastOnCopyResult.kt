/*
 * Copies the content at the source Uri into the target file on the IO dispatcher, then shows a
 * short toast saying whether the backup import succeeded or failed.
 */
package app.workspace

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.dalvaro.andcode.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun ToastOnCopyResult(context: Context, sourceUri: Uri, targetFile: File) {
    val copied =
        withContext(Dispatchers.IO) { CopyUriToFileJob(context, sourceUri, targetFile) }
    Toast.makeText(
        context,
        if (copied) R.string.settings_import_backup_success else R.string.settings_import_backup_failed,
        Toast.LENGTH_SHORT,
    )
        .show()
}
