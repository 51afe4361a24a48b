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

/** proot's binds of the storage the app may reach now: the host roots onto /sdcard and /storage. */
fun storageBindArguments(roots: StorageRoots = DeviceStorage.mounts()): List<String> = buildList {
    roots.sdcardMount?.let { add("-b"); add(it.absolutePath + ":/sdcard") }
    roots.storageMount?.let { add("-b"); add(it.absolutePath + ":/storage") }
}
