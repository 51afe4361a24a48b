/*
 * The device storage roots a runtime path may name (/sdcard, /storage), and their host files.
 */
package app.storage

import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File

/** The storage root that [path] lies in or names, or null for any other path. */
fun matchStorageRoot(path: String): String? =
    listOf("/sdcard", "/storage").firstOrNull { path == it || path.startsWith("$it/") }

fun resolveStoragePath(roots: StorageRoots, path: String): File? = DeviceStorage.resolve(roots, path)
