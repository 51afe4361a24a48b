/*
 * The device storage the app may reach, as host directories: the primary shared storage that
 * shows as /sdcard, and /storage. Either is null when it is missing or access is not granted.
 */
package app.storage

import java.io.File

data class StorageRoots(val sdcardMount: File?, val storageMount: File?) {
    companion object {
        /** No storage access. */
        @JvmField
        val NONE = StorageRoots(null, null)
    }
}
