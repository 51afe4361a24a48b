/*
 * Device storage as the runtime sees it: mounts() looks up the storage roots the app can read now
 * (all-files access on API 30 and above, else a readable external directory), and resolve maps a
 * runtime path under /sdcard or /storage to the host file below the matching root.
 */
package com.dalvaro.andcode.core.storage

import android.os.Build
import android.os.Environment
import app.storage.StorageRoots
import java.io.File

object DeviceStorage {
    fun mounts(): StorageRoots {
        val external = runCatching { Environment.getExternalStorageDirectory() }.getOrNull()?.takeIf { it.isDirectory }
        val granted = if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager() else external?.canRead() == true
        if (!granted) return StorageRoots.NONE
        return StorageRoots(external, File("/storage").takeIf { it.isDirectory })
    }

    /** Null when the path is under neither mount, its root is missing, or it leaves the root. */
    fun resolve(roots: StorageRoots, path: String): File? {
        for ((prefix, root) in listOf("/sdcard" to roots.sdcardMount, "/storage" to roots.storageMount)) {
            if (path != prefix && !path.startsWith("$prefix/")) continue
            root ?: return null
            val file = File(root, path.removePrefix(prefix).trimStart('/')).normalize()
            val base = root.normalize()
            return file.takeIf { it == base || it.path.startsWith(base.path + File.separator) }
        }
        return null
    }
}
