/*
 * Builds the proot command context of the local runtime: the proot binary the app ships as a
 * native library (libproot.so, with its loader libproot-loader.so), and the variables proot
 * needs: its temp folder under the runtime directory and the loader path. appVersion is the
 * caller's app version (kept for the callers that pass it).
 */
package app.runtime2

import android.content.Context
import java.io.File

class ProotEnvironmentBuilder(
    private val context: Context,
    private val baseDir: File,
    private val appVersion: String,
) {
    fun build(): ProotContext {
        val nativeDir = File(context.applicationInfo.nativeLibraryDir ?: "")
        val tmp = File(baseDir, "proot-tmp").apply { mkdirs() }
        val variables = buildMap {
            put("PROOT_TMP_DIR", tmp.absolutePath)
            File(nativeDir, "libproot-loader.so").takeIf { it.isFile }?.let { put("PROOT_LOADER", it.absolutePath) }
        }
        return ProotContext(File(nativeDir, "libproot.so"), variables)
    }
}
